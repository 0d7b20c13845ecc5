/*
 * Loads the service protocol text with a GET request and shows the raw response. The top-right
 * button then moves on to registration and closes this screen.
 */
package com.lanrenix.emergency.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

public class ProtocolActivity extends BaseActivity {

	private Button btnRight;
	private TextView tvProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initData();
		initUI();
		requestData();
	}

	/**
	 * 初始化常量
	 */
	private void initData() {

	}

	/**
	 * 初始化视图
	 */
	private void initUI() {
		btnRight = (Button) findViewById(R.id.btn_topbar_right);
		tvProtocol = (TextView) findViewById(R.id.tv_protocol);

		btnRight.setOnClickListener(this);
	}

	/**
	 * 请求网络数据
	 */
	private void requestData() {
		showProgressDialog("正在加载协议，请稍候");
		// The dialog stays up until one of the two callbacks dismisses it.
		HttpUtils.httpGet(this, "http://app.emergency.example/YJGL/app/protocol.do", new StringCallBack.HttpCallBack() {

			@Override
			public void httpfalse(String result) {
				Log.i(TAG, result);
				dismissProgressDialog();
				showToast("加载协议失败,连接服务器失败");
				// Besides the toast, a failed load stores login_state as 1 in the shared
				// preferences.
				SPUtils.put(ProtocolActivity.this, "login_state", 1);
			}

			@Override
			public void httpSucc(String result, Object request) {
				Log.i(TAG, result);
				dismissProgressDialog();
				// The response body is shown as-is, without any parsing.
				tvProtocol.setText(result);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_topbar_right:
			openActivity(RegActivity.class);
			// Finishing here means going back from registration does not return to the protocol
			// screen.
			finish();
			break;

		default:
			break;

		}
	}
}
