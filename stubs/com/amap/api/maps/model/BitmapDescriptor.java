// Stand-in for the AMap 3D map SDK's marker image (com.amap.api.maps.model); see
// com/amap/api/maps/MapView.java for why the map SDK is a stand-in. It names a drawable resource.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
