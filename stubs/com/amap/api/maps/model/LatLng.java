// Stand-in for the AMap 3D map SDK's coordinate (com.amap.api.maps.model); see
// com/amap/api/maps/MapView.java for why the map SDK is a stand-in.
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
