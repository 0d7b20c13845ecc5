/*
 * Provides a static head-image helper that returns null in every case.
 */
package com.lanrenix.emergency.common;

import android.graphics.Bitmap;

public class Common {

	/**
	 * 方法描述：当头像图片不存在时
	 */
	public static Bitmap headImage() {
		return null;
	}
}
