package com.lanrenix.emergency.model;

/**
 * One reply in a thread: type tells the user's own replies (C.Type.CHAT_TO) from the others'
 * (C.Type.CHAT_FROM); location is a JSON text of a sent position.
 */
public class ReplyItemBean extends HelpReplyItemBean {
	private String type;
	private String location;
	private String replyer_xm;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReplyer_xm() {
		return replyer_xm;
	}

	public void setReplyer_xm(String replyer_xm) {
		this.replyer_xm = replyer_xm;
	}
}
