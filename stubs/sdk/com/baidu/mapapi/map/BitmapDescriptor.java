// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon (nothing is drawn here).
package com.baidu.mapapi.map;

/**
 * Holds no bitmap, unlike the Baidu SDK's BitmapDescriptor.
 */
public class BitmapDescriptor {
}
