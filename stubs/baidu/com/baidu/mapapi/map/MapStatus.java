/*
 * Stand-in for the Baidu map and location SDK (a renderer and a device), which is not served:
 * only the members the app calls. See README.md, "stubs/".
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Where the map is centred, and its zoom. */
public class MapStatus {
    public LatLng target;
    public float zoom;

    public static class Builder {
        private final MapStatus status = new MapStatus();

        public Builder target(LatLng target) {
            status.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            status.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return status;
        }
    }
}
