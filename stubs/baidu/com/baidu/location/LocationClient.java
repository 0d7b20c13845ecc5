/*
 * Stand-in for the Baidu map and location SDK (a renderer and a device), which is not served:
 * only the members the app calls. See README.md, "stubs/".
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device: after start() it reports, on the main thread and every scan span
 * until stop(), the position in the system property baidu.location ("latitude,longitude",
 * default 23.129163,113.264435) with the address in baidu.location.address (default empty).
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            String[] point = System.getProperty("baidu.location", "23.129163,113.264435").split(",");
            BDLocation location = new BDLocation(Double.parseDouble(point[0].trim()),
                    Double.parseDouble(point[1].trim()), System.getProperty("baidu.location.address", ""));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
