package com.lanrenix.emergency.model;

/**
 * The server's answer to a request: code "1" for success, "0" for a refusal, and a detail for the
 * user.
 */
public class RegResultBean {
	private String code;
	private String detail;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
