package com.lanrenix.emergency.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The OkHttp callback HttpUtils gives each request: it reads the answer as text and hands it to
 * the caller's HttpCallBack on the main thread. A failed connection or a non-2xx answer goes to
 * httpfalse.
 */
public class StringCallBack implements Callback {

	public interface HttpCallBack {
		void httpSucc(String result, Object request);

		void httpfalse(String result);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HttpCallBack callBack;

	public StringCallBack(HttpCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onFailure(Call call, final IOException e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.httpfalse(String.valueOf(e));
			}
		});
	}

	@Override
	public void onResponse(final Call call, Response response) throws IOException {
		final boolean ok = response.isSuccessful();
		final String body = response.body().string();
		final String status = response.code() + " " + body;
		response.close();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callBack.httpSucc(body, call.request());
				} else {
					callBack.httpfalse(status);
				}
			}
		});
	}
}
