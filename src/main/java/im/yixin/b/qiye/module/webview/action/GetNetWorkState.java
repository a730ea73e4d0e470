/*
 * Reports the current connection type to JS as the data of a success reply. getCurrentNetType is
 * static, so it works from any Context without an action instance. It reads the active NetworkInfo
 * and maps Wi-Fi to "wifi" and cellular subtypes to "2g", "3g" or "4g".
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class GetNetWorkState extends JsAction {
    public GetNetWorkState(JSMessage message, YXWebViewFragment fragment) {
        super(message, fragment);
    }

    @Override
    public void excute() {
        JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        object.put("data",getCurrentNetType(mActivity));
        callJs(object);
    }



    /**
     * Returns "" for other connection types and for cellular subtypes outside the lists. A fixed
     * non-empty text means there is no active network.
     */
    public static String getCurrentNetType(Context context) {
        String type = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means no active network, which leads to the final return.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();
                // CDMA, GPRS, EDGE and 1xRTT count as 2G, and the UMTS, HSPA and EVDO family and
                // eHRPD as 3G.
                if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    return "2g";
                } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subType == TelephonyManager.NETWORK_TYPE_HSPA || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || subType == TelephonyManager.NETWORK_TYPE_HSPAP || subType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                    return "3g";
                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return "4g";
                }
                // Cellular subtypes outside the lists, such as NR or an unknown subtype, give an
                // empty string.
                return type;
            }
            return type;
        }
        return "离线";
    }

}
