// Stand-in for the Baidu map SDK's GeoCoder: with no map service here, the location is derived from the address text.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * 城市名的散列定出中国范围内的一点，地址的散列在其周围约 ±0.05° 内偏移；同一城市同一地址总得同一点。
     * 城市或地址缺失时与真实 SDK 一样抛出 IllegalArgumentException。
     */
    public boolean geocode(GeoCodeOption option) {
        if (option.city == null || option.address == null) {
            throw new IllegalArgumentException("city and address can not be null");
        }
        int c = option.city.hashCode();
        int a = option.address.hashCode();
        LatLng location = new LatLng(22 + Math.floorMod(c, 2000) / 100.0 + Math.floorMod(a, 1000) / 10000.0 - 0.05,
                100 + Math.floorMod(c / 2000, 2000) / 100.0 + Math.floorMod(a / 1000, 1000) / 10000.0 - 0.05);
        final GeoCodeResult result = new GeoCodeResult(location);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetGeoCodeResult(result));
        return true;
    }
}
