package com.lanrenix.emergency.model;

/**
 * A reply note kept on the phone: a text message or a photo path.
 */
public class ReplyBean {
	private String message;
	private String imgPath;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
