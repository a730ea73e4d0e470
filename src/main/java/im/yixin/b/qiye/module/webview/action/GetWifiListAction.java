/*
 * Sends the page the name and BSSID of every network in the device's latest Wi-Fi scan results.
 * excute checks for a location permission. If it is held, the list goes out at once; if not, the
 * system is asked, and the action is parked in JsActionManager until onRequestPermissionsResult
 * answers. A denial returns failure to the page. On Android M and later, a denial can also show a
 * dialog asking the user to open the location permission.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 获取WIFI列表
 */
public class GetWifiListAction extends JsAction {

    /**
     * JsActionManager matches permission results by this value through requsetCode. Keeping it
     * apart from GetWifiInfoAction's 1002 stops the two actions from receiving each other's
     * results.
     */
    private static int REQUEST_GET_LOCATION_CODE = 1001;

    public GetWifiListAction(JSMessage jsMessage, YXWebViewFragment mFragment) {
        super(jsMessage, mFragment);
    }

    @Override
    public void excute() {

        requsetCode = REQUEST_GET_LOCATION_CODE;
        // This is true below Android M, when no fragment is attached, or when either location
        // permission is already granted. Otherwise the request has been issued and false comes
        // back.
        boolean granted = requestPermission(requsetCode, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (granted) {
            sendWifiList();
            return;
        }
        // The action stays in the manager's permission set until onPermissionResult hands it the
        // matching result and removes it.
        JsActionManager.getInstance(mFragment).saveActionForPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_GET_LOCATION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendWifiList();
            } else {
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
                // When the first permission was denied and the system no longer shows a rationale
                // for it, as after a "don't ask again" choice, only a dialog can point the user to
                // the setting. Only permissions[0] is checked.
                if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
                    if (permissions.length > 0 && !mActivity.shouldShowRequestPermissionRationale(permissions[0])) {
                        MessageDialogs.showDialogFromResIds(mActivity,
                                R.string.permission_dialog_title, R.string.open_location_permission,
                                R.string.login_kickout_ok, true,
                                null);//有权限问题弹窗直接显示
                    }
                }
            }
        }
    }

    private void sendWifiList() {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the results of the last scan already held by the system; no new
        // scan is started here. A null list yields an empty array, still marked success.
        List<ScanResult> wifiInfos = wifiManager.getScanResults();
        JSONArray data = new JSONArray();
        if (wifiInfos != null) {
            for (ScanResult wifiInfo : wifiInfos) {
                JSONObject object = new JSONObject();
                // SSIDs are passed through as the scan reports them, with no quote stripping.
                object.put("name", wifiInfo.SSID);
                object.put("bssid", wifiInfo.BSSID);
                data.add(object);
            }
        }
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        json.put("data", data);
        callJs(json);
    }
}
