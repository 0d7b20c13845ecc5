/*
 * Lets the user send an emergency request tagged with their current location. onCreate reads the
 * intent extras, puts a Baidu MapView into a container and starts a location client that reports
 * once a second. MyLocationListener moves the map marker, centres the camera on the first fix, and
 * saves latitude and longitude to SPUtils under "xAxis" and "yAxis" when they change. The send
 * button uses the preset type, or opens a multi-choice dialog to build one. sendEmergency then
 * reads the saved coordinates and clientId from SPUtils and posts them. Each server response
 * clears emergencyType, so the next press opens the chooser again.
 */
package com.lanrenix.emergency.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.lanrenix.emergency.mgr.RegResultMgr;
import com.lanrenix.emergency.model.RegResultBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 发送紧急情况
 */
public class SendEmergencyActivity extends BaseActivity {

    /**
     * Empty container from the layout; the MapView is created in code and added to it in initUI.
     */
    private FrameLayout baiduMap = null;

    //--------------------------------百度地图-------------------------------------
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    BitmapDescriptor mCurrentMarker;
    LocationClient mLocClient;
    // UI相关
    private MyLocationConfiguration.LocationMode mCurrentMode;
    //定位相关
    public LocationClient mLocationClient = null;
    /**
     * Built when the field is initialised and registered with mLocClient in initLocation.
     */
    public BDLocationListener myListener = new MyLocationListener();
    //定位一次更新地图位置
    boolean isFirstLoc = true;

    //纬度
    private float spXAxis = 23f;
    //经度
    private float spYAxis = 113f;

    //===============控件====================

    private EditText etTitle = null;
    private EditText etContent = null;
    private Button btnSend = null;

    //=============变量===================

    //求救类型
    private String emergencyType = null;
    //是否现在发送 默认使用true
    private boolean autoSendStat = true;

    /**
     * Dialog labels; index i matches emergencyTypes[i] and selected[i], so all three arrays must
     * keep the same length and order.
     */
    private String types[] = {
            "110求救(公安)", "120求救(急救)", "119求救(火警)", "122求救(交通)",
            "紧急联系人(家庭)","紧急联系人(朋友)"
    };

    private String emergencyTypes[] = {
            "110", "120", "119", "122", "family","friend"
    };

    /**
     * Kept as a field, so ticks survive between dialog openings in the same activity instance and
     * are shown again as the initial check state.
     */
    private boolean selected[] = new boolean[6]; //保存选择状态

    private String tag = "MainTabActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_emergency);
        initData();
        initUI();
        // Must run after initUI because initLocation uses mBaiduMap.
        initLocation();
    }

    /**
     * A missing "emergency_type" extra leaves emergencyType null, which makes the send button open
     * the type chooser; "autoSendStat" falls back to true.
     */
    protected void initData() {
        emergencyType = getIntent().getStringExtra("emergency_type");
        autoSendStat = getIntent().getBooleanExtra("autoSendStat", true);
    }

    private void initUI() {

        baiduMap = (FrameLayout) findViewById(R.id.baidu_map);
        //-----------------------------百度地图UI-------------------------------------
        mMapView = new MapView(this, new BaiduMapOptions());
        // 将mapview添加到容器中
        baiduMap.addView(mMapView);
        // 得到百度地图实例
        mBaiduMap = mMapView.getMap();

        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        btnSend = (Button) findViewById(R.id.btnSend);
        //设置监听事件
        btnSend.setOnClickListener(this);


    }

    //初始化定位图层
    private void initLocation() {
        // 设置定位图层配置信息
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;

        // FOLLOWING keeps the map tracking the user, and the true argument turns on the direction
        // indicator.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
        //定位初始化
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps

        // Fixes come in Baidu's bd09ll latitude/longitude system, so the coordinates saved and
        // sent are in that system.
        option.setCoorType("bd09ll"); // 设置坐标类型

        // A 1000 ms scan span gives a fix about every second, so the preferences can be rewritten
        // up to once a second.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //发送
            case R.id.btnSend: {
                //取出信息
                final String title = etTitle.getText().toString();
                final String content = etContent.getText().toString();
                //判断是否是无选择状态
                if (emergencyType == null) {
                    //创建对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                            selected[which] = isChecked;
                        }
                    };

                    // Passing selected as the checked state means the listener writes directly
                    // into the array the dialog started from.
                    builder.setMultiChoiceItems(types, selected, mutiListener);

                    //确定按钮
                    DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Joins the codes of the ticked rows with commas; for example, ticking
                            // rows 0 and 4 gives "110,family".
                            String selectedStr = "";
                            for (int i = 0; i < selected.length; i++) {
                                if (selected[i]) {
                                    if (selectedStr.equals("")) {
                                        selectedStr = emergencyTypes[i];
                                    } else {
                                        selectedStr += "," + emergencyTypes[i];
                                    }
                                }
                            }

                            // With nothing ticked only a toast appears and nothing is sent; the
                            // dialog still closes because a positive button dismisses it.
                            if (TextUtils.isEmpty(selectedStr)) {
                                showToast("请选择发送的类型", Toast.LENGTH_LONG);
                            } else {
                                // Storing the joined codes makes the null check in sendEmergency
                                // pass.
                                emergencyType = selectedStr;
                                showToast("正在发送求救信息..." + emergencyType, Toast.LENGTH_LONG);
                                sendEmergency(title, content);
                            }
                        }
                    };

                    builder.setPositiveButton("确定", btnListener);
                    builder.show();
                }else{
                    showToast("正在发送求救信息...", Toast.LENGTH_LONG);
                    sendEmergency(title, content);
                }
            }
            break;
            default: {
                break;
            }
        }
    }

    //发送紧急信息
    private void sendEmergency(String title,String content) {

        if (emergencyType != null) {
            Map<String, String> paramsMap = new HashMap<>();

            // xAxis is latitude and yAxis is longitude, as stored by the listener; before any fix
            // has been saved, the defaults 23 and 113 are sent.
            float xAxis = SPUtils.getFloat(this, "xAxis", 23);
            float yAxis = SPUtils.getFloat(this, "yAxis", 113);
            String clientId = SPUtils.getString(this, "clientId", null);

            // Without a stored clientId the user is sent to login and this screen is closed, so
            // nothing is posted.
            if (clientId == null) {
                showToast("请先登录");
                openActivity(LoginActivity.class);
                finish();
            } else {
                paramsMap.put("clientId", clientId);
                paramsMap.put("type", emergencyType);
                paramsMap.put("xAxis", String.valueOf(xAxis));
                paramsMap.put("yAxis", String.valueOf(yAxis));
                // Empty title or content is left out of the request instead of being sent as an
                // empty string.
                if (!TextUtils.isEmpty(title)) {
                    paramsMap.put("title", title);
                }

                if (!TextUtils.isEmpty(content)) {
                    paramsMap.put("content", content);
                }

                //发送紧急信息
                HttpUtils.httpPost(this, "http://app.emergency.example/YJGL/app/sendEmergency.do", paramsMap, new StringCallBack.HttpCallBack() {
                    @Override
                    public void httpfalse(String result) {
                        Log.i("Emergency", result);
                        showToast("发送失败,连接服务器失败");
                        // Reset on failure too, so even a type that came from the intent has to be
                        // chosen again in the dialog next time.
                        emergencyType = null;
                    }

                    @Override
                    public void httpSucc(String result, Object request) {
                        Log.i(tag, result);
                        dismissProgressDialog();
                        emergencyType = null;
                        try {
                            JSONObject obj = new JSONObject(result);
                            RegResultBean regResult = new RegResultMgr(SendEmergencyActivity.this).getModel(obj);
                            Log.i(tag, "Code:" + regResult.getCode());
                            Log.i(tag, "Detail:" + regResult.getDetail());

                            // Code "1" means success, but both branches only show the server's
                            // detail text.
                            if (regResult.getCode().equals("1")) {
                                //操作成功之后的处理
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
     * 实现实位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }

            // Coordinates are narrowed to float before being compared and stored, so only changes
            // visible at float precision trigger a write.
            float xAixs = (float) location.getLatitude();
            float yAixs = (float) location.getLongitude();

            // The first fix is compared with the initial 23/113, so it is normally saved; after
            // that, identical readings skip the write.
            if (spXAxis != xAixs || spYAxis != yAixs) {
                SPUtils.putFloat(SendEmergencyActivity.this, "xAxis", xAixs);
                SPUtils.putFloat(SendEmergencyActivity.this, "yAxis", yAixs);
                spXAxis = xAixs;
                spYAxis = yAixs;
                Log.i("Emergency", "Main tab xAixs =" + xAixs);
                Log.i("Emergency", "Main tab yAixs =" + yAixs);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The client stops first, and mMapView is then nulled so the listener ignores any late
        // fix.
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }
}
