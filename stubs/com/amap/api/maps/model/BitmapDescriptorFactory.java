// Stand-in for the AMap 3D map SDK's marker image factory (com.amap.api.maps.model); see
// com/amap/api/maps/MapView.java for why the map SDK is a stand-in.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
