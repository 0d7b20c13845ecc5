/*
 * Holds a help request's text and its list of image strings, both filled by BaseMgr through Gson
 * from the JSON keys content and imagelist.
 */
package com.lanrenix.emergency.model;

import java.util.List;

/**
 * The content and images of one help request.
 */
public class HelpInfoBean {
	private String content;
	private List<String> imagelist;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImagelist() {
		return imagelist;
	}

	public void setImagelist(List<String> imagelist) {
		this.imagelist = imagelist;
	}
}
