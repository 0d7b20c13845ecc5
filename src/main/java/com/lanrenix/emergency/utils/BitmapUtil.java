package com.lanrenix.emergency.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo files: shrinking them before upload, and reading them for display.
 */
public class BitmapUtil {

	/** The longest side a photo keeps after compressBitmap. */
	private static final int MAX_SIDE = 800;

	/** Shrinks the photo at path in place. */
	public static void compressBitmap(String path) {
		compressBitmap(path, path);
	}

	/** Writes the photo at path to outPath as a JPEG of at most MAX_SIDE pixels a side. */
	public static void compressBitmap(String path, String outPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return;
		}
		new File(outPath).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(outPath)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Drawable bitmapToDrawble(Bitmap bitmap, Context context) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
