// Stand-in for the AMap 3D map SDK (com.amap.api.maps). Maven Central serves com.amap.api:3dmap
// (8.0.0 checked), but its map draws through native libraries built for Android devices only
// (lib/<abi>/libAMapSDK_MAP_*.so, loaded on first use), which cannot load on the JVM under
// Robolectric; the pom's map2d jar is the other package com.amap.api.maps2d. So only the members
// the app calls are written here: the MapView is a plain FrameLayout that draws no tiles, owns one
// AMap, and passes its touches to the map's touch listener.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context) {
        super(context);
        map = new AMap(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new AMap(context);
    }

    public AMap getMap() {
        return map;
    }

    // The lifecycle calls have nothing to start or release: no tiles are loaded.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.onTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
