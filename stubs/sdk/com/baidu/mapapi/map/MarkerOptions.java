// Stand-in for the Baidu map SDK's MarkerOptions: position and title (the icon is not drawn) of a marker to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        // The icon is dropped here; the Baidu SDK keeps it for drawing.
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
