/*
 * Plain serializable holder of ten String fields about one image, each read and written only
 * through its own getter and setter, with no checks or derived values. Since every field is a
 * String, Java serialization works with no extra code.
 */
package com.lanrenix.emergency.model;

import java.io.Serializable;

public class CheckProblemImage implements Serializable{

	private String imgDesc;
	private String problemId;
	private String appProblemId;
	private String imgPath;
	private String imgName;
	private String objectName;
	private String bucket;
	private String appId;
	/**
	 * Held as a String, not a boolean; nothing here reads or limits its value.
	 */
	private String isUpload;
	private String buildingId;

	public CheckProblemImage() {
		
	}
	
	/**
	 * Sets only imgPath; the other nine fields stay null until their setters run, just as after
	 * the no-argument constructor.
	 */
	public CheckProblemImage(String imgPath) {
		this.imgPath = imgPath;
	}
	
	public String getImgDesc() {
		return imgDesc;
	}

	public void setImgDesc(String imgDesc) {
		this.imgDesc = imgDesc;
	}

	public String getProblemId() {
		return problemId;
	}
	
	public void setProblemId(String problemId) {
		this.problemId = problemId;
	}

	public String getAppProblemId() {
		return appProblemId;
	}

	public void setAppProblemId(String appProblemId) {
		this.appProblemId = appProblemId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	
	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(String isUpload) {
		this.isUpload = isUpload;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	
}
