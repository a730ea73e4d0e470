// Stand-in for the AMap 3D map SDK's my-location style (com.amap.api.maps.model); see
// com/amap/api/maps/MapView.java for why the map SDK is a stand-in.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private long interval = 1000;
    private int myLocationType;
    private boolean showMyLocation = true;
    private int radiusFillColor;
    private int strokeColor;

    public MyLocationStyle interval(long millis) {
        this.interval = millis;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }
}
