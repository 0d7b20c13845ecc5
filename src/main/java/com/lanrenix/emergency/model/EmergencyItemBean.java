package com.lanrenix.emergency.model;

/**
 * One emergency of a family member or friend: an emergency with its publisher's name, portrait
 * and city, and the unread replies.
 */
public class EmergencyItemBean extends MyEmergencyItemBean {
	private String title;
	private String name;
	private String city;
	private String portrait;
	private int count_unread;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getCount_unread() {
		return count_unread;
	}

	public void setCount_unread(int count_unread) {
		this.count_unread = count_unread;
	}
}
