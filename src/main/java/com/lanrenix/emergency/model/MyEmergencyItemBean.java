package com.lanrenix.emergency.model;

/**
 * Plain holder for one emergency the user published. Unlike the float-based list beans,
 * coordinates here are doubles with double setters, so fractional values are kept. Text fields are
 * null until set.
 */
public class MyEmergencyItemBean {
	private double yaxis;
	private double xaxis;
	private String type;
	private String content;
	private String clzt;
	private String pubtime;
	private String id;
	private String clyj;

	/**
	 * @Description set yaxis
	 * @param yaxis
	 */
	public void setYaxis(double yaxis) {
		// Keeps the full double, e.g. 31.2304 stays 31.2304; unset coordinates read as 0.0.
		this.yaxis = yaxis;
	}

	/**
	 * @Description get yaxis
	 * @return yaxis
	 */
	public double getYaxis() {
		return yaxis;
	}

	/**
	 * @Description set xaxis
	 * @param xaxis
	 */
	public void setXaxis(double xaxis) {
		this.xaxis = xaxis;
	}

	/**
	 * @Description get xaxis
	 * @return xaxis
	 */
	public double getXaxis() {
		return xaxis;
	}

	/**
	 * @Description set type
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @Description get type
	 * @return type
	 */
	public String getType() {
		return type;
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
	 * @Description set clzt
	 * @param clzt
	 */
	public void setClzt(String clzt) {
		this.clzt = clzt;
	}

	/**
	 * @Description get clzt
	 * @return clzt
	 */
	public String getClzt() {
		return clzt;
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

	/**
	 * @Description set clyj
	 * @param clyj
	 */
	public void setClyj(String clyj) {
		this.clyj = clyj;
	}

	/**
	 * @Description get clyj
	 * @return clyj
	 */
	public String getClyj() {
		return clyj;
	}
}
