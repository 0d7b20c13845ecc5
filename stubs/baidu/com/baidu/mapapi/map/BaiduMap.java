/*
 * Stand-in for the Baidu map and location SDK (a renderer and a device), which is not served:
 * only the members the app calls. See README.md, "stubs/".
 */
package com.baidu.mapapi.map;

/** Keeps what the app sets on the map, so it can be read back; nothing is drawn. */
public class BaiduMap {
    private MyLocationData locationData;
    private MapStatus mapStatus;
    private boolean myLocationEnabled;

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
