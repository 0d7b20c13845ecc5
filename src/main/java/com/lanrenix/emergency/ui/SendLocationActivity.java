/*
 * Lets the user send their current position. It follows the position on a map that is built in
 * code, and on the top bar's right button returns it to the caller as string extras. A location
 * client is started in onCreate and delivers a fix about once a second to MyLocationListener. The
 * listener stores the newest fix in mLocation, moves the map's location dot and refreshes the
 * address text. onClick reads only mLocation, so nothing can be sent before the first fix arrives.
 * The map view is paused, resumed and destroyed along with the activity.
 */
package com.lanrenix.emergency.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.lanrenix.emergency.ui.base.BaseActivity;

/**
 * 描述: 发送我的位置, 确定后返回 latitude, longitude, name, address
 */
public class SendLocationActivity extends BaseActivity {

    /**
     * Empty container from the layout; initUI adds the MapView into it.
     */
    private FrameLayout baiduMap = null;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    BitmapDescriptor mCurrentMarker;
    LocationClient mLocClient;
    /**
     * Registered with mLocClient in initLocation; it is the only path by which mLocation gets a
     * value.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Only the first fix animates the camera to the position at zoom 18. Later fixes move only the
     * location dot and the address text.
     */
    boolean isFirstLoc = true;

    private TextView tvAddress;
    private Button btnSend;
    //最近一次定位结果
    private BDLocation mLocation;

    /**
     * initUI must run before initLocation, because initLocation configures the mBaiduMap that
     * initUI obtains.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_location);
        initUI();
        initLocation();
    }

    private void initUI() {
        baiduMap = (FrameLayout) findViewById(R.id.baidu_map);
        mMapView = new MapView(this, new BaiduMapOptions());
        baiduMap.addView(mMapView);
        mBaiduMap = mMapView.getMap();

        tvAddress = (TextView) findViewById(R.id.tv_address);
        // The send action is the top bar's right button. Its clicks reach this activity's onClick,
        // which is the View.OnClickListener inherited from BaseActivity.
        btnSend = (Button) findViewById(R.id.btn_topbar_right);
        btnSend.setOnClickListener(this);
    }

    private void initLocation() {
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker));
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a new fix every 1000 ms. The client keeps running until onDestroy stops it, so
        // mLocation stays current while the screen is open.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * The result uses the keys latitude, longitude, name and address. ShowLocationActivity reads
     * the same keys and parses the coordinates back with Double.parseDouble. For example, a fix at
     * 39.915 is sent as the string "39.915".
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_topbar_right:
                // No fix has arrived yet, so the activity only shows a toast and stays open.
                if (mLocation == null) {
                    showToast("正在定位，请稍候");
                    break;
                }
                String address = mLocation.getAddrStr();
                Intent data = new Intent();
                data.putExtra("latitude", String.valueOf(mLocation.getLatitude()));
                data.putExtra("longitude", String.valueOf(mLocation.getLongitude()));
                data.putExtra("name", "我的位置");
                // An empty string stands in for a missing address, so the caller never gets a null
                // address extra.
                data.putExtra("address", address == null ? "" : address);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // onDestroy sets mMapView to null, so a fix that arrives after the screen is destroyed
            // is dropped here and never touches the map.
            if (location == null || mMapView == null)
                return;
            mLocation = location;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            // Updated on every fix, so the label tracks the newest address. It can be set to null
            // when the fix has no address.
            tvAddress.setText(location.getAddrStr());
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

    /**
     * Stopping the client first ends further fixes. Nulling mMapView then makes any late callback
     * return at the listener's guard.
     */
    @Override
    protected void onDestroy() {
        mLocClient.stop();
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }
}
