/*
 * Stand-in for the Baidu map and location SDK (a renderer and a device), which is not served:
 * only the members the app calls. See README.md, "stubs/".
 */
package com.baidu.location;

/** One position report. */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    public BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return 10f;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
