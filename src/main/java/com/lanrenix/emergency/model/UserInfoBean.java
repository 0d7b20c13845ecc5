package com.lanrenix.emergency.model;

/**
 * User record with the same text fields as Appuser plus double coordinates. Text fields are null
 * until set. No equals override exists, so instances compare by reference.
 */
public class UserInfoBean {
	private String gzdw;
	private String name;
	private String jzdz;
	private String email;
	private String portrait;
	private String loginname;
	private String id;
	private double yaxis;
	private double xaxis;
	private String sjhm;

	/**
	 * @Description set sjhm
	 * @param sjhm
	 */
	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	/**
	 * @Description get sjhm
	 * @return sjhm
	 */
	public String getSjhm() {
		return sjhm;
	}

	/**
	 * @Description set yaxis
	 * @param yaxis
	 */
	public void setYaxis(double yaxis) {
		// Double in and double out, so fractions are kept; an unset coordinate reads as 0.0, which
		// cannot be told apart from a real zero.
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
	 * @Description set loginname
	 * @param loginname
	 */
	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	/**
	 * @Description get loginname
	 * @return loginname
	 */
	public String getLoginname() {
		return loginname;
	}

	/**
	 * @Description set email
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @Description get email
	 * @return email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @Description set jzdz
	 * @param jzdz
	 */
	public void setJzdz(String jzdz) {
		this.jzdz = jzdz;
	}

	/**
	 * @Description get jzdz
	 * @return jzdz
	 */
	public String getJzdz() {
		return jzdz;
	}

	/**
	 * @Description set name
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @Description get name
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @Description set gzdw
	 * @param gzdw
	 */
	public void setGzdw(String gzdw) {
		this.gzdw = gzdw;
	}

	/**
	 * @Description get gzdw
	 * @return gzdw
	 */
	public String getGzdw() {
		return gzdw;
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
