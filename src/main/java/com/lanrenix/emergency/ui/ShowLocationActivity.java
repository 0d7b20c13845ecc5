/*
 * Shows a given position on a map built in code. The position arrives as the string extras
 * latitude and longitude, which is the form SendLocationActivity returns. A label reads the extra
 * title, or the extra name when there is no title, and a second label shows the extra address. The
 * camera is animated to the point once, in initUI. After that the map view follows the activity
 * through pause, resume and destroy.
 */
package com.lanrenix.emergency.ui;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lanrenix.emergency.R;
import com.lanrenix.emergency.ui.base.BaseActivity;

/**
 * 描述: 在地图上显示传入的位置(latitude, longitude), 以及标题或名称和地址
 */
public class ShowLocationActivity extends BaseActivity {

    private FrameLayout baiduMap = null;
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private TextView tvTitle;
    private TextView tvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        initUI();
    }

    private void initUI() {
        // Every label and coordinate below is read from this bundle.
        Bundle bundle = getIntent().getExtras();

        baiduMap = (FrameLayout) findViewById(R.id.baidu_map);
        mMapView = new MapView(this, new BaiduMapOptions());
        baiduMap.addView(mMapView);
        mBaiduMap = mMapView.getMap();

        tvTitle = (TextView) findViewById(R.id.title);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        String title = bundle.getString("title");
        // A caller that passes only name, such as a result from SendLocationActivity, still gets a
        // title.
        tvTitle.setText(title != null ? title : bundle.getString("name"));
        tvAddress.setText(bundle.getString("address"));

        // 地图中心移到传入的位置
        LatLng ll = new LatLng(Double.parseDouble(bundle.getString("latitude")),
                Double.parseDouble(bundle.getString("longitude")));
        // Zoom 18 matches the view SendLocationActivity shows on its first fix.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Forwards the activity's pause and resume to the MapView so the map follows the activity's
     * lifecycle.
     */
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
        mMapView.onDestroy();
        super.onDestroy();
    }
}
