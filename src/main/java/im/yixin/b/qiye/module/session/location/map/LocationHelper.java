/*
 * Gets one location fix from the AMap location client and reports it to a LocationCallback with a
 * result code. If the fix has no address, it first tries the Android Geocoder to fill one in. The
 * constructor starts locating at once when a suitable provider is enabled; otherwise it requests
 * fine-location permission, and LocationPermissionCallback calls startLocation once the permission
 * is granted. The locating flag lets only the first update after each startLocation call through.
 * The callback must therefore be set before that update arrives.
 */
package im.yixin.b.qiye.module.session.location.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import im.yixin.b.qiye.common.util.PermissionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位帮助类，集成了逆地址解析
 */
public final class LocationHelper implements AMapLocationListener {

    public interface LocationCallback {
        /**
         * 在定位完成或失败后回调
         *
         * @param location 定位结果
         * @param code     错误码 0 失败 1.定位成功  2.地理位置编码成功
         */
        void onLocated(AMapLocation location, int code);
    }

    public AMapLocationClient locationClient;

    private Geocoder geocoder;
    public Activity activity;

    private boolean locating;

    public LocationCallback callback;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        geocoder = new Geocoder(this.activity, Locale.getDefault());
        LocationManager locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(true);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly set to true, only an enabled provider can be returned; a null or empty
        // name sends the constructor down the permission-request branch.
        String provider = locationManager.getBestProvider(criteria, true);
        if (!TextUtils.isEmpty(provider)) {
            startLocation();
        } else {
            PermissionUtils.requestPermission(this.activity,
                    Manifest.permission.ACCESS_FINE_LOCATION, 5);
        }
    }

    @Override
    public final void onLocationChanged(AMapLocation location) {
        // The client keeps sending updates every 6000 ms; after locating is cleared below, those
        // updates are dropped until startLocation is called again.
        if (locating) {
            // A null fix is reported as code 0 with a null location.
            if (location == null) {
                if (callback != null) {
                    callback.onLocated(null, 0);
                }
            } else if (TextUtils.isEmpty(location.getAddress())) {
                //接口失败，通过地理解析提供服务
                boolean result = false;
                try {
                    // The geocoder is asked for up to two matches, but only the first one is used.
                    List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        location.setProvince(address.getAdminArea());
                        location.setCity(address.getLocality());
                        location.setCountry(address.getCountryName());
                        location.setDistrict(address.getFeatureName());
                        // The fix's coordinates are replaced by the geocoder's, so the reported
                        // point may move slightly.
                        location.setLongitude(address.getLongitude());
                        location.setLatitude(address.getLatitude());
                        location.setCityCode(address.getLocality());
                        location.setAddress(address.getAddressLine(0));
                        result = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Example: a fix with an empty address where the geocoder finds no match gives
                // code 1, meaning coordinates only; a match fills in the address and gives code 2.
                int code = result ? 2 : 1;
                if (callback != null) {
                    callback.onLocated(location, code);
                }
            } else {
                //接口成功
                if (callback != null) {
                    callback.onLocated(location, 2);
                }
            }
            locating = false;
        }
    }

    /**
     * 开始定位
     */
    public final void startLocation() {
        // The flag is set before the client is touched, so the next update is delivered whether
        // the client is new or reused.
        locating = true;
        // The client and its options are created only on the first call, and later calls restart
        // that same client.
        if (locationClient == null) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(6000);
            option.setHttpTimeOut(10000);
            option.setGpsFirst(true);
            option.setWifiScan(true);
            // The served location SDK refuses to start until the app reports its privacy terms shown and agreed.
            AMapLocationClient.updatePrivacyShow(activity, true, true);
            AMapLocationClient.updatePrivacyAgree(activity, true);
            try {
                locationClient = new AMapLocationClient(activity);
            } catch (Exception e) {
                // the location SDK declares its constructor as throwing
                throw new IllegalStateException(e);
            }
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this);
        }

        locationClient.startLocation();
    }
}
