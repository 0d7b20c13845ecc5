package com.lanrenix.emergency.model;

import java.util.List;

/**
 * The answer to an upload: the server paths of the stored files.
 */
public class UploadResultBean extends RegResultBean {
	private List<String> paths;

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}
}
