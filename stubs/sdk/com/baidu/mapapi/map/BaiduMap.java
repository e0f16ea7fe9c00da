// Stand-in for the Baidu map SDK's BaiduMap: keeps the markers, map status and listeners the app sets; nothing is drawn.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** 已添加的标注，按添加顺序 */
    public final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus mapStatus;
    private OnMarkerClickListener markerClickListener;

    /**
     * Ignored here; the Baidu SDK shows or hides the my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        return marker;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.apply(mapStatus);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Jumps at once here; the Baidu SDK animates the move.
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** 地图没有真正的加载过程：回调在主线程排队后即执行 */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    /** 模拟用户点击一个标注，如同真实地图在点中标注时所做 */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
