/*
 * Runs a four-tab emergency screen: a RadioGroup switches between tab fragments, and the second
 * tab shows a Baidu map with a send button and a content field instead of the fragment container.
 * A LocationClient reports a fix every second to MyLocationListener, which moves the map's
 * location layer and saves latitude and longitude to SPUtils when they change. Those saved values
 * are read by sendEmergency, which posts the chosen emergency types to the server, and by
 * autoUpdatePosition, which a self-rescheduling Handler runnable calls every 30 seconds. onCreate
 * must run initData before initUI, because initUI reads the tab fragments and intent values that
 * initData fills; onDestroy stops the client and the runnable.
 */
package com.lanrenix.emergency.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.fragment.Tab1Fragment;
import com.lanrenix.emergency.fragment.Tab2Fragment;
import com.lanrenix.emergency.fragment.Tab3Fragment;
import com.lanrenix.emergency.fragment.Tab4Fragment;
import com.lanrenix.emergency.mgr.RegResultMgr;
import com.lanrenix.emergency.model.RegResultBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseActivity {
	private String tag = "MainTabActivity";

	private FragmentManager fragmentManager = null;

	private RadioGroup radioGroup = null;

	/**
	 * The fragment now visible in content_layout; addOrShowFragment hides it before showing
	 * another and skips the transaction when the same fragment is asked for again.
	 */
	private Fragment currentFragment;

	/**
	 * 各个tab对应的fragment
	 */
	private Fragment tab1Fragment;
	private Fragment tab2Fragment;
	private Fragment tab3Fragment;
	private Fragment tab4Fragment;

	private FrameLayout baiduMap = null;
	private FrameLayout contentLayout = null;
	private LinearLayout baiduMapLayout = null;
	
	private Button btnHomeChat;
	private Button btnSend;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	private EditText etTitle;
	private EditText etContent;
	
	/**
	 * 定位SDK的核心类
	 */
	public LocationClient mLocationClient = null;
	/**
	 * The client that is actually started and stopped; initLocation replaces it on each call and
	 * onDestroy stops it.
	 */
	LocationClient mLocClient;
	/**
	 * 定位SDK的监听函数
	 */
	public BDLocationListener myListener = new MyLocationListener();
	BitmapDescriptor mCurrentMarker;

	private MyLocationConfiguration.LocationMode mCurrentMode;

	/**
	 * 第一次定位
	 */
	boolean isFirstLoc = true;

	private int tabIndex = 0;
	
	/**
	 * Last latitude and longitude written to SPUtils; the listener compares each fix with these to
	 * skip redundant writes. They start at the same 23 and 113 used as read defaults.
	 */
	private float spXAxis = 23;
	private float spYAxis = 113;
	
	/**
	 * Comma-separated type codes for the next send; null makes the send button open the selection
	 * dialog, and every server reply resets it to null.
	 */
	private String emergencyType = null;
	/**
	 * Copy of the intent's emergency type taken at start, used for the chat button label and chat
	 * type; unlike emergencyType it is never reset.
	 */
	private String chatType = null;
	
	private boolean autoSendStat = true;

	/**
	 * types, emergencyTypes and selected are parallel by index, all six long; selected is a field,
	 * so ticks stay set between dialogs.
	 */
	private String[] types={"110求救(公安)","120求救(急救)","119求救(火警)","122求救(交通)","紧急联系人(家庭)","紧急联系人(朋友)"};
	private String[] emergencyTypes={"110","120","119","122","family","friend"};
	private boolean[] selected = new boolean[6];

	/**
	 * 位置自动上报，每30秒执行一次
	 */
	Handler handler=new Handler();
	/**
	 * Reposts itself after each run, so once started it repeats every 30 s until onDestroy removes
	 * it.
	 */
	Runnable runnable=new Runnable(){
		@Override
		public void run() {
			autoUpdatePosition();
			handler.postDelayed(this,30000);
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);


		// initUI creates mBaiduMap, which initLocation needs, and itself calls initLocation; this
		// second call stops the client started there and starts a new one.
		initData();
		initUI();
		initLocation();
		
		// First position upload one second after creation.
		handler.postDelayed(runnable, 1 * 1000);

	}

	protected void initData() {

		// The null checks keep fragments that onAttachFragment already captured when the
		// FragmentManager re-attached them during super.onCreate, so no duplicates are made.
		if (tab1Fragment == null) {
			tab1Fragment = new Tab1Fragment();
		}
		if (tab2Fragment == null) {
			tab2Fragment = new Tab2Fragment();
		}
		if (tab3Fragment == null) {
			tab3Fragment = new Tab3Fragment();
		}
		if (tab4Fragment == null) {
			tab4Fragment = new Tab4Fragment();
		}

		// A missing tabIndex extra gives 1, the home tab; a missing autoSendStat gives true.
		tabIndex = getIntent().getIntExtra("tabIndex", 1);
		emergencyType = getIntent().getStringExtra("emergency_type");
		chatType = emergencyType;
		autoSendStat = getIntent().getBooleanExtra("autoSendStat",true);

		
	}

	private void initUI() {

		baiduMapLayout = (LinearLayout) findViewById(R.id.layout_baidu_map);
		baiduMap = (FrameLayout) findViewById(R.id.baidu_map);
		contentLayout = (FrameLayout) findViewById(R.id.content_layout);
		
		// The map view is built in code and placed inside the baidu_map container rather than
		// declared in the layout.
		mMapView = new MapView(this, new BaiduMapOptions());
		baiduMap.addView(mMapView);
		mBaiduMap = mMapView.getMap();
		
		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnHomeChat = (Button) findViewById(R.id.btnHomeChat);
		
		btnSend.setOnClickListener(this);
		btnHomeChat.setOnClickListener(this);
		
		initLocation();

		fragmentManager = getSupportFragmentManager();

		// Hides any re-attached fragments so only the one chosen next is visible.
		if (tab1Fragment.isAdded()) {
			fragmentManager.beginTransaction().hide(tab1Fragment).commit();
		}
		if (tab2Fragment.isAdded()) {
			fragmentManager.beginTransaction().hide(tab2Fragment).commit();
		}
		if (tab3Fragment.isAdded()) {
			fragmentManager.beginTransaction().hide(tab3Fragment).commit();
		}
		if (tab4Fragment.isAdded()) {
			fragmentManager.beginTransaction().hide(tab4Fragment).commit();
		}

		// Shows the first tab before the listener is registered; this first call also sets
		// currentFragment.
		setCurrentFragment(R.id.home_tab_1);

		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setCurrentFragment(checkedId);
			}
		});

		// Only 1, 2 and 3 are handled; any other index leaves the group unchanged. For 2 with
		// autoSendStat true, the send goes out at once with empty title and content, so only type
		// and coordinates are posted, and only if an emergency type arrived in the intent.
		switch (tabIndex) {
			case 1:
				radioGroup.check(R.id.home_tab_1);
				break;
			case 2:
				radioGroup.check(R.id.home_tab_2);
				if (autoSendStat) {
					sendEmergency("","");
					etTitle.setVisibility(View.GONE);
					etContent.setVisibility(View.GONE);
				} else {
					etTitle.setVisibility(View.GONE);
					etContent.setVisibility(View.VISIBLE);
				}
				// chatType comes straight from the intent extra here, so the label depends on
				// which type opened the screen.
				if (chatType.equals("friend")) {
					btnHomeChat.setText("朋友会话");
				} else if (chatType.equals("family")) {
					btnHomeChat.setText("家庭会话");
				} else {
					btnHomeChat.setText("");
				}
				break;
			case 3:
				radioGroup.check(R.id.home_tab_3);
				break;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btnSend:
			
			String title = etTitle.getText().toString();
			String content = etContent.getText().toString();
			
			// With no type yet, the user picks types in a dialog. For example, ticking rows 1 and
			// 4 gives "120,family", which is stored and sent.
			if (emergencyType == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);

				DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
						selected[which] = isChecked;
					}
				};
				// selected is the dialog's starting state and is updated by the listener as boxes
				// change.
				builder.setMultiChoiceItems(types, selected, mutiListener);

				DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Joins codes of ticked rows in index order, with a comma only between
						// entries.
						String selectedStr = "";
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								if (selectedStr.equals("")) {
									selectedStr = emergencyTypes[i];
								} else {
									selectedStr = selectedStr+"," + emergencyTypes[i];
								}
							}
						}
						// Nothing is ticked, so nothing is sent and emergencyType stays null.
						if (TextUtils.isEmpty(selectedStr)) {
							showToast("请选择发送的类型", Toast.LENGTH_LONG);
						} else {
							emergencyType = selectedStr;
							showToast("正在发送求救信息..."+emergencyType, Toast.LENGTH_LONG);
							sendEmergency(title,content);
						}
					}
				};
				builder.setPositiveButton("确定", btnListener);

				// 显示
				builder.show();
			} else {
				showToast("正在发送求救信息...", Toast.LENGTH_LONG);
				sendEmergency(title, content);
			}
			break;
		case R.id.btnHomeChat:
			
			// A friend chatType picks the friend chat; any other non-null value picks family. With
			// chatType null, an existing emergencyType is kept, else family. Either way
			// emergencyType is left set, so a later send uses it without the dialog.
			String chatTitle = "家庭会话";
			
			if (chatType != null) {
				if (chatType.equals("friend")) {
					chatTitle = "朋友会话";
					emergencyType = "friend";
				} else {
					chatTitle = "家庭会话";
					emergencyType = "family";
				}
			}
			if (emergencyType == null) {
				emergencyType = "family";
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("title", chatTitle);
			bundle.putString("type", emergencyType);

			// No break follows, so control runs into default, which only breaks.
			openActivity(HomeChatListActivity.class, bundle);
			
		default:
			break;
		}
	
	}
	
	/**
	 * Sends the coordinates last saved by the listener, not a fresh fix, so before any fix it
	 * posts 23 and 113. clientId is put even when null.
	 */
	private void autoUpdatePosition() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		float xAxis = SPUtils.getFloat(this, "xAxis", 23);
		float yAxis = SPUtils.getFloat(this, "yAxis", 113);

		String clientId = SPUtils.getString(this, "clientId", null);

		paramsMap.put("clientId", clientId);
		paramsMap.put("xAxis", String.valueOf(xAxis));
		paramsMap.put("yAxis", String.valueOf(yAxis));

		HttpUtils.httpPost(this, "http://app.server.example/YJGL/app/gatherLocation.do",
				paramsMap, new StringCallBack.HttpCallBack() {

					@Override
					public void httpfalse(String result) {
						Log.i("Emergency", result);
					}

					@Override
					public void httpSucc(String result, Object request) {

						// The response is only parsed and logged; nothing in the UI changes.
						Log.i(tag, result);

						JSONObject obj;
						try {
							obj = new JSONObject(result);

							RegResultMgr regResultMgr = new RegResultMgr(
									MainTabActivity.this);
							RegResultBean regResult = regResultMgr.getModel(obj);

							Log.i(tag, "Code:" + regResult.getCode());
							Log.i(tag, "Detail:" + regResult.getDetail());

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	
	}
	
	/**
	 * Does nothing when emergencyType is null. Without a stored clientId it opens the login screen
	 * and closes this one instead of posting.
	 */
	private void sendEmergency(String title, String content) {
		
		if (emergencyType != null) {
	
			Map<String, String> paramsMap = new HashMap<String, String>();
			float xAxis = SPUtils.getFloat(this, "xAxis", 23);
			float yAxis = SPUtils.getFloat(this, "yAxis", 113);
			String clientId = SPUtils.getString(this, "clientId", null);

			if (clientId == null) {
				showToast("请先登录");
				openActivity(LoginActivity.class);
				finish();
			} else {
				paramsMap.put("clientId", clientId);
				paramsMap.put("type", emergencyType);
				paramsMap.put("xAxis", String.valueOf(xAxis));
				paramsMap.put("yAxis", String.valueOf(yAxis));

				// Empty title or content are left out of the request rather than sent as blank
				// fields.
				if (!TextUtils.isEmpty(title)) {
					paramsMap.put("title", title);
				}

				if (!TextUtils.isEmpty(content)) {
					paramsMap.put("content", content);
				}

				HttpUtils.httpPost(this, "http://app.server.example/YJGL/app/sendEmergency.do",
						paramsMap, new StringCallBack.HttpCallBack() {

							@Override
							public void httpfalse(String result) {
								Log.i("Emergency", result);
								showToast("发送失败,连接服务器失败");
								// Resetting here means the next press opens the type dialog again.
								emergencyType = null;
							}

							@Override
							public void httpSucc(String result, Object request) {

								Log.i(tag, result);

								dismissProgressDialog();
								emergencyType = null;

								JSONObject obj;
								try {
									obj = new JSONObject(result);

									RegResultMgr regResultMgr = new RegResultMgr(
											MainTabActivity.this);
									RegResultBean regResult = regResultMgr.getModel(obj);

									Log.i(tag, "Code:" + regResult.getCode());
									Log.i(tag, "Detail:" + regResult.getDetail());

									// Both branches show the server's detail text, whatever the
									// code.
									if (regResult.getCode().equals("1")) {
										showToast(regResult.getDetail());
									} else {
										showToast(regResult.getDetail());
									}

								} catch (JSONException e) {
									e.printStackTrace();
									showToast("发送失败,连接服务器失败");
								}
							}
						});
			}
		}
	
	}

	/**
	 * Needs mBaiduMap, so it must run after initUI has created the map view. Fixes arrive about
	 * every 1000 ms in bd09ll coordinates.
	 */
	private void initLocation() {
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode,
				true, mCurrentMarker));
		
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		// 定位初始化 (initUI and onCreate both call this: the client started first is stopped)
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 设置是否使用gps
		
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(1000);// 设置定位间隔，单位毫秒
		

		mLocClient.setLocOption(option);
		mLocClient.start();
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setCurrentFragment(int checkedId) {
		// The transaction is committed only inside addOrShowFragment; an unknown id leaves it
		// uncommitted.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// The map tab hides the fragment container and shows the map with the content field and
		// send button; any other tab swaps the two back.
		if (checkedId == R.id.home_tab_2) {
			contentLayout.setVisibility(View.GONE);
			baiduMapLayout.setVisibility(View.VISIBLE);
			etTitle.setVisibility(View.GONE);
			etContent.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			baiduMapLayout.setVisibility(View.GONE);
			
		}
		
		switch (checkedId) {
		case R.id.home_tab_1:
			addOrShowFragment(transaction, tab1Fragment);
			break;
		case R.id.home_tab_2:
			addOrShowFragment(transaction, tab2Fragment);
			break;
		case R.id.home_tab_3:
			addOrShowFragment(transaction, tab3Fragment);
			break;
		case R.id.home_tab_4:
			addOrShowFragment(transaction, tab4Fragment);
			break;
		default:
			break;
		}
	}

	/**
	 * 避免在切换的时候重复new fragment
	 * 
	 * @param transaction
	 * @param fragment
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// On the very first call currentFragment becomes tab1Fragment whichever fragment is
		// passed; initUI's first call passes tab1Fragment, so the two agree.
		if (currentFragment == null) {
			currentFragment = tab1Fragment;
			if (!fragment.isAdded()) {

				transaction.add(R.id.content_layout, fragment).commit();
			} else {
				transaction.show(fragment).commit();
			}
		} else {
			// Asking for the fragment already shown commits nothing.
			if (currentFragment == fragment) {

			} else {
				if (!fragment.isAdded()) {
					transaction.hide(currentFragment)
							.add(R.id.content_layout, fragment).commit();
				} else {
					transaction.hide(currentFragment).show(fragment).commit();
				}
				currentFragment = fragment;
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		Log.d(tag, "onAttachFragment");
		// Each slot is filled only while empty and only by the matching class, so a re-attached
		// fragment is reused instead of a new one being added.
		if (tab1Fragment == null && fragment instanceof Tab1Fragment) {
			tab1Fragment = fragment;
		} else if (tab2Fragment == null && fragment instanceof Tab2Fragment) {
			tab2Fragment = fragment;
		} else if (tab3Fragment == null && fragment instanceof Tab3Fragment) {
			tab3Fragment = fragment;
		} else if (tab4Fragment == null && fragment instanceof Tab4Fragment) {
			tab4Fragment = fragment;
		} 
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			
			// The direction is fixed at 100 rather than taken from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Only the first fix recenters the map at zoom 18; later fixes move the marker, and
			// FOLLOWING mode handles tracking.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
			// Latitude is stored under xAxis and longitude under yAxis, both narrowed to float, so
			// the equality check compares float values.
			float xAixs = (float) location.getLatitude();
			float yAixs = (float) location.getLongitude();
			
			// 位置变化时才保存
			if (spXAxis == xAixs && spYAxis == yAixs) {
			} else {
				SPUtils.putFloat(MainTabActivity.this, "xAxis", xAixs);
				SPUtils.putFloat(MainTabActivity.this, "yAxis", yAixs);
				spXAxis = xAixs;
				spYAxis = yAixs;
				Log.i("Emergency", "Main tab xAixs ="+xAixs);
				Log.i("Emergency", "Main tab yAixs ="+yAixs);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
    protected void onPause() {
        // The map view follows the activity lifecycle, as the Baidu map SDK requires.
        mMapView.onPause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    };
    
    @Override
    protected void onDestroy() {
    	// The client is stopped first; nulling mMapView makes any later listener call return
    	// early, and removing the runnable ends the 30-second uploads.
    	mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        
        handler.removeCallbacks(runnable);
        
        super.onDestroy();
    }


}
