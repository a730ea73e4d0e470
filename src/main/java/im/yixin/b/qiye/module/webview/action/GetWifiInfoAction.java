/*
 * Reports the name and BSSID of the Wi-Fi network the device is connected to. excute first makes
 * sure a location permission is held. If it is not, the system is asked, and the action waits in
 * JsActionManager until the fragment's permission result comes back. onRequestPermissionsResult
 * then either runs excute again or replies with failure.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 获取WIFI信息
 */
public class GetWifiInfoAction extends JsAction {
    public GetWifiInfoAction(JSMessage jsMessage, YXWebViewFragment mFragment) {
        super(jsMessage, mFragment);
    }

    /**
     * JsActionManager routes a permission result here only when it carries this code, via
     * requsetCode. It differs from GetWifiListAction's 1001, so each action gets only its own
     * result.
     */
    private static int REQUEST_GET_LOCATION_CODE = 1002;

    @Override
    public void excute() {
        // the network's name and BSSID are read only with the location permission
        requsetCode = REQUEST_GET_LOCATION_CODE;
        // requestPermission returns false only after it has asked for the permissions. The action
        // is then parked, and nothing is sent to the page until the result arrives.
        if (!requestPermission(requsetCode, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            JsActionManager.getInstance(mFragment).saveActionForPermission(this);
            return;
        }
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        JSONObject data = new JSONObject();
        // If Wi-Fi is off or no connection info exists, "data" stays an empty object, but the
        // reply is still marked success.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                // Android reports a readable SSID wrapped in double quotes, so a raw "\"Office\""
                // becomes "Office". Unquoted or empty values pass through unchanged.
                if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                data.put("name", ssid);
                data.put("bssid", wifiInfo.getBSSID());
            }
        }
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        json.put("data", data);
        callJs(json);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_GET_LOCATION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Running excute again repeats the permission check, which now passes, so the
                // network info is read and sent.
                excute();
            } else {
                // On a denial or an empty grant array, the page gets a reply carrying only the
                // failure code and no "data".
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            }
        }
    }
}
