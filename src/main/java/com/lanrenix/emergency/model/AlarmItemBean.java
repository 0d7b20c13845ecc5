package com.lanrenix.emergency.model;

/**
 * Plain holder for one alarm entry. Fields start at Java defaults (null, 0 or 0.0f), and setters
 * store values unchecked, so readers must expect nulls. There is no equals or hashCode override,
 * so two beans with the same id stay distinct in sets and maps.
 */
public class AlarmItemBean {
	private String city;
	private String pubtime;
	private String title;
	private float xaxis;
	private float yaxis;
	private String publisher_xm;
	private String publisher;
	private String portrait;
	private String id;
	private int count_unread;
	/**
	 * Distance is kept as text, so it must be parsed before any numeric comparison or sorting.
	 */
	private String distance;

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
	 * @Description set publisher_xm
	 * @param publisher_xm
	 */
	public void setPublisher_xm(String publisher_xm) {
		this.publisher_xm = publisher_xm;
	}

	/**
	 * @Description get publisher_xm
	 * @return publisher_xm
	 */
	public String getPublisher_xm() {
		return publisher_xm;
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
	 * @Description set publisher
	 * @param publisher
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * @Description get publisher
	 * @return publisher
	 */
	public String getPublisher() {
		return publisher;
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
	 * @Description set city
	 * @param city
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @Description get city
	 * @return city
	 */
	public String getCity() {
		return city;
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
}
