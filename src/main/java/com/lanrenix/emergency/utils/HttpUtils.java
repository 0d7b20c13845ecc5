package com.lanrenix.emergency.utils;

import android.content.Context;

import com.lanrenix.emergency.callback.StringCallBack;
import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the app's requests through the client BaseApplication set up (OkHttpUtils, with its
 * persistent cookie store). Every answer reaches the HttpCallBack on the main thread.
 */
public class HttpUtils {

	private static final MediaType IMAGE = MediaType.parse("image/jpeg");

	/** A form post of the params; null values are left out. */
	public static void httpPost(Context context, String url, Map<String, String> params,
			StringCallBack.HttpCallBack callBack) {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				body.add(param.getKey(), param.getValue());
			}
		}
		send(new Request.Builder().url(url).post(body.build()).build(), callBack);
	}

	public static void httpGet(Context context, String url, StringCallBack.HttpCallBack callBack) {
		send(new Request.Builder().url(url).get().build(), callBack);
	}

	/** A multipart post of the params and one file. */
	public static void uploadFile(Context context, String url, Map<String, String> params,
			String path, StringCallBack.HttpCallBack callBack) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				body.addFormDataPart(param.getKey(), param.getValue());
			}
		}
		addFile(body, path);
		send(new Request.Builder().url(url).post(body.build()).build(), callBack);
	}

	/** A multipart post of every file. */
	public static void uploadMutiFiles(Context context, String url, List<String> paths,
			StringCallBack.HttpCallBack callBack) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (String path : paths) {
			addFile(body, path);
		}
		send(new Request.Builder().url(url).post(body.build()).build(), callBack);
	}

	private static void addFile(MultipartBody.Builder body, String path) {
		File file = new File(path);
		body.addFormDataPart("file", file.getName(), RequestBody.create(IMAGE, file));
	}

	private static void send(Request request, StringCallBack.HttpCallBack callBack) {
		OkHttpUtils.getInstance().getOkHttpClient().newCall(request)
				.enqueue(new StringCallBack(callBack));
	}
}
