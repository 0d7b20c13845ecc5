/*
 * Home screen that starts location tracking, records the latest position, and routes each button
 * to a login screen or a feature screen. onCreate binds the buttons, then starts a location client
 * whose listener saves each changed latitude and longitude to preferences under "xAxis" and
 * "yAxis". onStart reads "clientId" from preferences to set isLogin and show or hide the login and
 * register buttons. onClick then uses isLogin to gate the feature buttons. saveContacts posts a
 * JSON contact list together with the stored clientId.
 */
package com.lanrenix.emergency.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {


	/**
	 * Every button uses this activity as its click listener, so onClick tells them apart by view
	 * id.
	 */
	private Button btnEmergency, btnStart, btnHelp, btnAlarm, btnReg, btnLogin, btnOlderMode;

	private String tag = "Emergency";
	BitmapDescriptor mCurrentMarker;
	LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 定位相关
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * Last latitude and longitude written to preferences. The listener compares each fix with
	 * these to skip repeated writes. They start at 23 and 113, not at the stored values.
	 */
	private float spXAxis = 23;
	private float spYAxis = 113;
	/**
	 * Set in onStart from whether a clientId is stored, and read by onClick.
	 */
	private boolean isLogin = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must run here, because onStart runs after onCreate and changes the visibility of
		// btnLogin and btnReg.
		initView();

		// 1. 配置并启动“定位管理器”开始定位
		initLocation();

		login();

	}

	private void initView() {
		btnEmergency = (Button) findViewById(R.id.btn_emergency);
		btnStart = (Button) findViewById(R.id.btn_start);
		btnHelp = (Button) findViewById(R.id.btn_help);
		btnAlarm = (Button) findViewById(R.id.btn_alarm);
		btnReg = (Button) findViewById(R.id.btn_reg);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnOlderMode = (Button) findViewById(R.id.btn_older_mode);
		btnEmergency.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
		btnAlarm.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnOlderMode.setOnClickListener(this);



		// The defaults apply only before any fix has been saved. The values are only logged here.
		float xAxis = SPUtils.getFloat(this, "xAxis", 11.111f);
		float yAxis = SPUtils.getFloat(this, "yAxis", 22.222f);
		Log.i(tag,"MainActivity xAxis=" + xAxis);
		Log.i(tag,"MainActivity yAxis=" + yAxis);


	}

	// 1. 配置并启动“定位管理器”开始定位
	private void initLocation() {

		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;// 跟随

		// ①. 声明一个 LocationClient 对象（声明为全局变量）
		mLocClient = new LocationClient(this);
		// ②. 注册监听（注册为全局）
		mLocClient.registerLocationListener(myListener);
		// ③. 配置参数
		LocationClientOption option = new LocationClientOption();
		// Coordinates are in Baidu's bd09ll latitude/longitude system, and a scan span of 1000 ms
		// makes the listener fire about once a second.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		// ④. 启动定位管理器
		mLocClient.start();

	}

	// 2. 实现 BDLocationListener 接口
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Latitude is stored as xAxis and longitude as yAxis. Both are narrowed to float,
				// so moves smaller than float precision count as unchanged.
				float xAixs = (float)location.getLatitude();
				float yAixs = (float)location.getLongitude();
				// 位置有变化时才保存
				if (spXAxis != xAixs || spYAxis != yAixs) {

					// Both preferences are written before the cached fields change, so the next
					// fix is compared against what was just saved.
					SPUtils.putFloat(MainActivity.this, "xAxis", xAixs);
					SPUtils.putFloat(MainActivity.this, "yAxis", yAixs);
					spXAxis = xAixs;
					spYAxis = yAixs;

					Log.i(tag, "xAixs =" + xAixs);
					Log.i(tag, "yAixs =" + yAixs);
				}

			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}



	private void login() {
	}

	// 添加联系人
	private void saveContacts() {
		// Builds a fixed array of three contacts, each with tel, name and relation keys.
		JSONArray arr = new JSONArray();
		try {

			JSONObject contactJson1 = new JSONObject();
			contactJson1.put("tel", "13000000001");
			contactJson1.put("name", "陈某一");
			contactJson1.put("relation", "朋友");

			JSONObject contactJson2 = new JSONObject();
			contactJson2.put("tel", "13000000002");
			contactJson2.put("name", "陈某二");
			contactJson2.put("relation", "朋友");

			JSONObject contactJson3 = new JSONObject();
			contactJson3.put("tel", "13000000003");
			contactJson3.put("name", "陈某三");
			contactJson3.put("relation", "朋友");

			arr.put(contactJson1);
			arr.put(contactJson2);
			arr.put(contactJson3);

			Log.i(tag, arr.toString());

			String contactJson = arr.toString();
			Map<String, String> paramsMap = new HashMap<String, String>();

			// Falls back to an empty string when no clientId has been stored.
			String clientId = SPUtils.getString(this, "clientId", "");

			paramsMap.put("clientId", clientId);
			paramsMap.put("contactJson", contactJson);
			showProgressDialog("正在注册，请稍候");

			String url = "http://app.example/YJGL/app/saveContact.do";

			// On failure the dialog is closed and an error toast shown. On success the dialog is
			// closed and the response is only logged, not parsed.
			HttpUtils.httpPost(this, url, paramsMap, new StringCallBack.HttpCallBack() {

				@Override
				public void httpfalse(String result) {
					Log.i(tag, "saveContact:" + result);
					MainActivity.this.dismissProgressDialog();
					MainActivity.this.showToast("注册失败,连接服务器失败");
				}

				@Override
				public void httpSucc(String result, Object request) {
					Log.i(tag, "saveContact:" + result);
					MainActivity.this.dismissProgressDialog();

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// 检测登录状态
		String clientId = SPUtils.getString(MainActivity.this,"clientId", null);
		Log.i(tag,"clientId=" + clientId);
		if (clientId != null) {
			btnLogin.setVisibility(View.INVISIBLE);
			btnReg.setVisibility(View.INVISIBLE);
			isLogin = true;
		} else {
			btnLogin.setVisibility(View.VISIBLE);
			btnReg.setVisibility(View.VISIBLE);
			isLogin = false;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_login:
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			break;
		case R.id.btn_reg:
			openActivity(ProtocolActivity.class);
			break;
		// 老人模式
		case R.id.btn_older_mode:
			// Each feature button follows this pattern: without a login it opens LoginActivity and
			// skips its own action.
			if (!isLogin) {
				openActivity(LoginActivity.class);
				break;
			}

			// 报警类型
			String type = "family";
			// Opens tab 2 with emergency_type "family" and autoSendStat true, instead of going
			// through EmergencyActivity.
			showToast("正在发送求救信息...", Toast.LENGTH_LONG);
			// 跳转至ALARM页面,上传位置
			Intent olderIntent = new Intent(MainActivity.this, MainTabActivity.class);
			olderIntent.putExtra("tabIndex", 2);
			olderIntent.putExtra("emergency_type", type);
			olderIntent.putExtra("autoSendStat", true);
			startActivity(olderIntent);

			break;
		case R.id.btn_emergency:
			if (!isLogin) {
				openActivity(LoginActivity.class);
				break;
			}
			Intent intent = new Intent(MainActivity.this, EmergencyActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_start:
			if (!isLogin) {
				openActivity(LoginActivity.class);
				break;
			}
			// btn_start and btn_help both open tab 1, and btn_alarm opens tab 3.
			Intent i = new Intent(MainActivity.this, MainTabActivity.class);
			i.putExtra("tabIndex", 1);
			startActivity(i);
			break;
		case R.id.btn_alarm:

			if (!isLogin) {
				openActivity(LoginActivity.class);
				break;
			}

			Intent tabIntent1 = new Intent(MainActivity.this, MainTabActivity.class);
			tabIntent1.putExtra("tabIndex", 3);
			startActivity(tabIntent1);
			break;
		case R.id.btn_help:
			if (!isLogin) {
				openActivity(LoginActivity.class);
				break;
			}
			Intent tabIntent2 = new Intent(MainActivity.this, MainTabActivity.class);
			tabIntent2.putExtra("tabIndex", 1);
			startActivity(tabIntent2);
			break;
		default:
			break;
		}
	}




	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// The client is stopped before the superclass teardown. mLocClient is always set, because
		// initLocation runs in onCreate.
		super.onDestroy();
	}

}
