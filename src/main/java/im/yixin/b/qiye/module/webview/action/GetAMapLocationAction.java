/*
 * Gets the device's location for a JS request from the web page, and replies with coordinates, a
 * failure or a permission-denied result. excute registers the action with JsActionManager and then
 * calls start, which asks for the location permissions. Once they are granted, either at once or
 * later through onRequestPermissionsResult, startLocation attaches a listener to the
 * LocationHelper singleton's client and starts it. The listener and onRequestPermissionsResult
 * share the canSendLocation flag, so that at most one success reply reaches JS. The client is
 * stopped after each callback.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import im.yixin.b.qiye.common.location.LocationHelper;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

public class GetAMapLocationAction extends JsAction {
    /**
     * Starts true. It is cleared after a failure callback or after the first success is sent. Only
     * the success branch checks it, so once it is cleared no success reply follows.
     */
    private boolean canSendLocation;

    public GetAMapLocationAction(JSMessage message, YXWebViewFragment fragment) {
        super(message, fragment);
        canSendLocation = true;
    }

    @Override
    public void excute() {
        // Runs before start, so the action is already registered with JsActionManager when a
        // permission request is made.
        JsActionManager.getInstance(mFragment).saveActionForPermission(this);
        start();
    }

    protected void start() {
        // A true result means location can be read now. Otherwise the outcome comes back through
        // onRequestPermissionsResult with the same request code, 5.
        if (requestPermission(5, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 5) {
            // Only the first result is checked, and it belongs to ACCESS_FINE_LOCATION, the first
            // permission requested. Coarse location granted alone still takes the denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            } else {
                // JS gets the DEVICE_PERMISSION reply first. The settings dialog is shown only
                // when Android would no longer show a rationale for the permission, for example
                // after "don't ask again".
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.DEVICE_PERMISSION));
                if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                    MessageDialogs.showDialogFromResIds(mActivity, R.string.permission_dialog_title, R.string.open_location_permission, R.string.login_kickout_ok, true, null);
                }
            }
        }
    }

    private void startLocation() {
        LocationHelper helper = LocationHelper.getInstance(mActivity);
        AMapLocationListener listener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null fix or any nonzero error code counts as failure. A failure reply is sent
                // on each such callback, whatever the flag holds.
                if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                    canSendLocation = false;
                    callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
                } else {
                    // The POI name is preferred, and the address is the fallback when the name is
                    // null or empty.
                    String description = aMapLocation.getPoiName();
                    if (TextUtils.isEmpty(description)) {
                        description = aMapLocation.getAddress();
                    }
                    if (canSendLocation) {
                        callJssdk(aMapLocation.getLatitude(), aMapLocation.getLongitude(), description);
                        canSendLocation = false;
                    }
                }
                // Stopping the client after every callback, good or bad, makes the request a
                // single fix instead of continuous updates.
                LocationHelper helper = LocationHelper.getInstance(mActivity);
                if (helper.client.isStarted()) {
                    helper.client.stopLocation();
                }
            }
        };
        helper.client.setLocationListener(listener);
        helper.client.startLocation();
    }

    private void callJssdk(double latitude, double longitude, String title) {
        // When the activity is gone or finishing, nothing is sent, but the flag has already been
        // cleared by the caller.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        JSONObject position = new JSONObject();
        position.put("latitude", latitude);
        position.put("longitude", longitude);
        position.put("address", title);
        JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        obj.put("data", position);
        callJs(obj);
    }
}
