package com.lanrenix.emergency.model;

import java.util.List;

/**
 * Plain holder for one reply to a help entry; helpid links it to that entry. All fields are null
 * until set.
 */
public class HelpReplyItemBean {
	private String hfzxm;
	private String content;
	private String helpid;
	private String portrait;
	private String replyer;
	private String id;
	/**
	 * May be null when no images were set; callers must check before iterating.
	 */
	private List<String> imagelist;
	private String replytime;

	/**
	 * @Description set portrait
	 * @param portrait
	 */
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	/**
	 * @Description get portrait
	 * @return portrait
	 */
	public String getPortrait() {
		return portrait;
	}

	/**
	 * @Description set helpid
	 * @param helpid
	 */
	public void setHelpid(String helpid) {
		this.helpid = helpid;
	}

	/**
	 * @Description get helpid
	 * @return helpid
	 */
	public String getHelpid() {
		return helpid;
	}

	/**
	 * @Description set content
	 * @param content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @Description get content
	 * @return content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @Description set replytime
	 * @param replytime
	 */
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	/**
	 * @Description get replytime
	 * @return replytime
	 */
	public String getReplytime() {
		return replytime;
	}

	/**
	 * @Description set imagelist
	 * @param imagelist
	 */
	public void setImagelist(List<String> imagelist) {
		// Stores the caller's list itself, not a copy, so later changes to that list show through
		// getImagelist.
		this.imagelist = imagelist;
	}

	/**
	 * @Description get imagelist
	 * @return imagelist
	 */
	public List<String> getImagelist() {
		return imagelist;
	}

	/**
	 * @Description set replyer
	 * @param replyer
	 */
	public void setReplyer(String replyer) {
		this.replyer = replyer;
	}

	/**
	 * @Description get replyer
	 * @return replyer
	 */
	public String getReplyer() {
		return replyer;
	}

	/**
	 * @Description set id
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @Description get id
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @Description set hfzxm
	 * @param hfzxm
	 */
	public void setHfzxm(String hfzxm) {
		this.hfzxm = hfzxm;
	}

	/**
	 * @Description get hfzxm
	 * @return hfzxm
	 */
	public String getHfzxm() {
		return hfzxm;
	}
}
