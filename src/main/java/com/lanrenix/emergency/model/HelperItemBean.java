package com.lanrenix.emergency.model;

/**
 * Holds one helper's summary. It has no id field; replyer is the only identifying value kept.
 * count_unread stays 0 and text fields stay null until set.
 */
public class HelperItemBean {
	private String distance;
	private String last_reply;
	private String replyer_xm;
	private float yaxis;
	private float xaxis;
	private String portrait;
	private int count_unread;
	private String replyer;

	/**
	 * @Description set distance
	 * @param distance
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * @Description get distance
	 * @return distance
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * @Description set last_reply
	 * @param last_reply
	 */
	public void setLast_reply(String last_reply) {
		this.last_reply = last_reply;
	}

	/**
	 * @Description get last_reply
	 * @return last_reply
	 */
	public String getLast_reply() {
		return last_reply;
	}

	/**
	 * @Description set replyer_xm
	 * @param replyer_xm
	 */
	public void setReplyer_xm(String replyer_xm) {
		this.replyer_xm = replyer_xm;
	}

	/**
	 * @Description get replyer_xm
	 * @return replyer_xm
	 */
	public String getReplyer_xm() {
		return replyer_xm;
	}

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
	 * @Description set count_unread
	 * @param count_unread
	 */
	public void setCount_unread(int count_unread) {
		this.count_unread = count_unread;
	}

	/**
	 * @Description get count_unread
	 * @return count_unread
	 */
	public int getCount_unread() {
		return count_unread;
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
}
