/*
 * Stand-in for the Baidu map and location SDK (a renderer and a device), which is not served:
 * only the members the app calls. See README.md, "stubs/".
 */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
