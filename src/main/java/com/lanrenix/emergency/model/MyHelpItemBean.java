package com.lanrenix.emergency.model;

/**
 * Plain holder for one help entry the user published. count_reply stays 0 until set.
 */
public class MyHelpItemBean {
	private float yaxis;
	private float xaxis;
	private int count_reply;
	private String title;
	private String pubtime;
	private String id;

	/**
	 * @Description set yaxis
	 * @param yaxis
	 */
	public void setYaxis(float yaxis) {
		this.yaxis = yaxis;
	}

	/**
	 * @Description get yaxis
	 * @return yaxis
	 */
	public float getYaxis() {
		return yaxis;
	}

	/**
	 * @Description set xaxis
	 * @param xaxis
	 */
	public void setXaxis(float xaxis) {
		this.xaxis = xaxis;
	}

	/**
	 * @Description get xaxis
	 * @return xaxis
	 */
	public float getXaxis() {
		return xaxis;
	}

	/**
	 * @Description set title
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @Description get title
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @Description set count_reply
	 * @param count_reply
	 */
	public void setCount_reply(int count_reply) {
		this.count_reply = count_reply;
	}

	/**
	 * @Description get count_reply
	 * @return count_reply
	 */
	public int getCount_reply() {
		return count_reply;
	}

	/**
	 * @Description set pubtime
	 * @param pubtime
	 */
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	/**
	 * @Description get pubtime
	 * @return pubtime
	 */
	public String getPubtime() {
		return pubtime;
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
}
