// Stand-in for the AMap 3D map SDK's marker (com.amap.api.maps.model); see
// com/amap/api/maps/MapView.java for why the map SDK is a stand-in. A marker placed on the map,
// as its options described it.
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
