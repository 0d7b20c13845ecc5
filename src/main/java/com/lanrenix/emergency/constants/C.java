package com.lanrenix.emergency.constants;

import android.os.Environment;

/**
 * Constants shared by the screens.
 */
public class C {

	/** Request codes of the activities started for a result. */
	public static class Code {
		public static final int REQUEST_CODE_CAPTURE_CAMEIA = 100;
		public static final int REQUEST_CODE_PICK_PHOTO = 101;
		public static final int REQUEST_CODE_SEND_LOCACTION = 102;
	}

	/** Folders on external storage. */
	public static class dir {
		public static final String CACHE_IMAGE_PATH = Environment.getExternalStorageDirectory()
				.getPath() + "/emergency/image/";
	}

	/** The type of a reply: written by someone else (from) or by the user (to). */
	public static class Type {
		public static final String CHAT_FROM = "from";
		public static final String CHAT_TO = "to";
	}
}
