/*
 * Wraps an AMap taken from a MapView. The constructor sets gesture and control options, can turn
 * on the my-location layer, and registers this object as the map's camera, touch and my-location
 * listener. A finished camera move is passed on as onCameraIdle, location fixes go to
 * MyLocationListener, and onTouch sorts finger releases into a pan or a multi-touch for
 * onMapGesture. The camera helpers jump the view to a point with zero tilt and bearing. setLatLng
 * only stores the coordinates for callers to read.
 */
package im.yixin.b.qiye.module.session.location.map;

import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import im.yixin.qiye.R;

/**
 * 地图功能封装
 */
public final class MapController
        implements AMap.OnCameraChangeListener,
        AMap.OnMapTouchListener, AMap.OnMyLocationChangeListener {

    public interface MapListener {
        void onMapClick();

        /**
         * 地图移动回调
         *
         * @param gesture true 位移量的平方超过10 false多点触摸
         */
        void onMapGesture(boolean gesture);

        void onCameraIdle(CameraPosition cameraPosition);
    }

    public interface MyLocationListener {
        void onLocation(Location location);
    }

    public double latitude;
    public double longitude;

    public AMap map;
    public Marker marker;

    public MapListener listener;
    public MyLocationListener locationListener;

    public float zoomLevel = 17.f;

    private float touchStartX;
    private float touchStartY;

    private int pointerCount;

    public MapController(MapView mapView, boolean showMyLocation) {
        map = mapView.getMap();

        UiSettings settings = map.getUiSettings();
        settings.setRotateGesturesEnabled(false);
        settings.setZoomGesturesEnabled(true);
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        // The initial 17 is overwritten here with the map's zoom at construction time.
        zoomLevel = map.getCameraPosition().zoom;

        if (showMyLocation) {
            MyLocationStyle myStyle = new MyLocationStyle();
            myStyle.interval(3000L);
            myStyle.myLocationType(7);
            myStyle.showMyLocation(true);
            // An ARGB value of 0 is fully transparent, so the accuracy circle's fill and outline
            // are not visible.
            myStyle.radiusFillColor(0);
            myStyle.strokeColor(0);
            map.setMyLocationStyle(myStyle);
            map.setMyLocationEnabled(true);
        }
        // The listener fields may still be null when these callbacks fire, so each forwarding
        // method checks them first.
        map.setOnCameraChangeListener(this);
        map.setOnMapTouchListener(this);
        map.setOnMyLocationChangeListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        //空
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (listener != null) {
            listener.onCameraIdle(position);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (locationListener != null) {
            locationListener.onLocation(location);
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        //判断是否移动地图
        final int actionMasked = motionEvent.getActionMasked();

        // ACTION_POINTER_UP and ACTION_MOVE are not handled, so pointerCount keeps its highest
        // value until the final ACTION_UP.
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount = motionEvent.getPointerCount();
                // Only the first finger records the start point; a second finger raises
                // pointerCount to 2 and leaves the start point unchanged.
                if (pointerCount == 1) {
                    touchStartX = motionEvent.getX();
                    touchStartY = motionEvent.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that reached exactly two fingers is reported as false; with three or
                // more fingers, the distance check below is used instead.
                if (2 == pointerCount && listener != null) {
                    listener.onMapGesture(false);
                } else {
                    double spaceX = Math.pow(motionEvent.getX() - touchStartX, 2);
                    double spaceY = Math.pow(motionEvent.getY() - touchStartY, 2);

                    // The distance is compared squared. Example: moving 3 px across and 2 px down
                    // gives 9 + 4 = 13, which is over 10 and reports true; moving 2 px and 2 px
                    // gives 8 and reports nothing.
                    if (spaceX + spaceY > 10 && listener != null) {
                        listener.onMapGesture(true);
                    }
                }
                // The state is reset so that the next ACTION_DOWN starts a fresh measurement.
                pointerCount = 0;
                touchStartX = 0.f;
                touchStartY = 0.f;
                break;
        }
    }

    /**
     * 更新经纬度坐标
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    public final void setLatLng(double longitude, double latitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setLocationListener(MyLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Places the pin at the point, longitude first like setLatLng.
     */
    public final void addMarker(double longitude, double latitude) {
        // LatLng takes latitude first, so the arguments are swapped here. The marker field keeps
        // only the newest marker, and earlier markers are not removed by this method.
        marker = map.addMarker(createMarkerOptions().position(new LatLng(latitude, longitude)));
    }

    public static MarkerOptions createMarkerOptions() {
        MarkerOptions options = new MarkerOptions();
        // An anchor of (0.5, 0.5) centres the pin icon on the point instead of putting its corner
        // there.
        options.anchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        return options;
    }

    /**
     * 移动相机
     *
     * @param latLng 目标经纬度
     * @param zoom   缩放级别
     */
    public final void moveCamera(LatLng latLng, float zoom) {
        // The last two arguments are tilt and bearing, so any tilt or rotation is reset.
        // map.moveCamera jumps without animation, which is why moveCameraWithoutAnim just calls
        // this method.
        CameraPosition cameraPosition = new CameraPosition(latLng, zoom, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newCameraPosition(cameraPosition);
        map.moveCamera(cameraUpdate);
    }

    public final void moveCameraWithoutAnim(LatLng latLng, float zoom) {
        moveCamera(latLng, zoom);
    }

    /**
     * 移动相机,保留原缩放比例
     *
     * @param latLng 目标经纬度
     */
    public final void moveCameraKeepZoom(LatLng latLng) {
        // The current zoom is read from the camera, so the view is only moved, not zoomed.
        moveCamera(latLng, map.getCameraPosition().zoom);
    }
}
