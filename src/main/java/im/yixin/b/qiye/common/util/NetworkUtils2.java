/*
 * Network helpers built on ConnectivityManager: availability and Wi-Fi checks, a type name,
 * toast-showing guards, the Wi-Fi MAC address, and WAP detection. isWapNetwork combines the active
 * network's extra info with getApnType, which reads the preferred APN row from the telephony
 * content provider and matches its user column against known prefixes. Several checks catch
 * exceptions and report no network or "nomatch".
 */
package im.yixin.b.qiye.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.text.RegexUtils;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;

public final class NetworkUtils2 {
    public static byte networkTypeCode;
    /**
     * Content URI of the preferred APN row, queried by getApnType.
     */
    private static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    private static String getApnType(Context context) {
        // Stays "nomatch" when the cursor is null or empty, the user column is null or matches no
        // prefix, or the query throws.
        String apnType = "nomatch";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(preferApnUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String ctnet = "ctnet";
                    String ctwap = "ctwap";
                    String cmnet = "cmnet";
                    String cmwap = "cmwap";
                    String uninet = "uninet";
                    String uniwap = "uniwap";
                    String pinet = "3gnet";
                    String piwap = "3gwap";
                    String user = cursor.getString(cursor.getColumnIndex("user"));
                    // Prefixes are tried in order and the first match wins; for example a user
                    // value of cmwapxyz yields "cmwap".
                    if (user != null && user.startsWith(ctnet)) {
                        apnType = "ctnet";
                    } else if (user != null && user.startsWith(ctwap)) {
                        apnType = "ctwap";
                    } else if (user != null && user.startsWith(cmwap)) {
                        apnType = "cmwap";
                    } else if (user != null && user.startsWith(cmnet)) {
                        apnType = "cmnet";
                    } else if (user != null && user.startsWith(uniwap)) {
                        apnType = "uniwap";
                    } else if (user != null && user.startsWith(uninet)) {
                        apnType = "uninet";
                    } else if (user != null && user.startsWith(piwap)) {
                        apnType = "3gwap";
                    } else if (user != null && user.startsWith(pinet)) {
                        apnType = "3gnet";
                    }
                }
                // Closed here on the normal path; the catch block closes it if reading fails.
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        LogUtil.logBase("NetworkUtil::ApnType ==" + apnType);
        return apnType;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = NetworkUtils2.getActiveNetworkInfo(context);
        // Null active network info, including when the lookup throws, counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception is printed and yields null.
            return connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manger.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            // True only when the active network is Wi-Fi; no active network or an exception gives
            // false.
            return info.getType() == ConnectivityManager.TYPE_WIFI;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean hasConnectedNetwork(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks every network the manager reports, not just the active one; any connected one
        // gives true.
        for (NetworkInfo networkInfo : mgr.getAllNetworkInfo()) {
            if (networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWapNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        String apn;
        if (info != null) {
            apn = info.getExtraInfo();
            if (apn == null) {
                // Placeholders "1" (no extra info) and "2" (no active network) hold no "wap", so
                // the decision then rests on the APN lookup.
                apn = "1";
            }
        } else {
            apn = "2";
        }
        LogUtil.logBase("NetworkUtil::apn ==" + apn);
        // getApnType runs only when the extra info lacks "wap", since || short-circuits.
        return RegexUtils.regexContainsIgnoreCase(apn, "wap") || RegexUtils.regexContainsIgnoreCase(getApnType(context), "wap");
    }

    public static String getNetworkTypeName() {
        Context context = UserSession.getContext();
        NetworkInfo info = getActiveNetworkInfo(context);
        int type = info == null ? -1 : info.getType();
        // Maps no network to "fail", Wi-Fi to "wifi", mobile to "wwan", and any other type, such
        // as Ethernet, to "edge".
        return type < 0 ? "fail" : type == ConnectivityManager.TYPE_WIFI ? "wifi" : type == ConnectivityManager.TYPE_MOBILE ? "wwan" : "edge";
    }

    /**
     * message is a string resource id shown as a toast when no network is available.
     */
    public static boolean checkNetworkWithMessage(Context context, int message) {
        if (!isNetworkAvailable(context)) {
            ToastUtil.showToast(context, context.getString(message));
            return false;
        }
        return true;
    }

    /**
     * Same guard with the fixed net_broken message; returns true when a network is available.
     */
    public static boolean checkNetwork(Context context) {
        if (!isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.net_broken);
            return false;
        }
        return true;
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Returns whatever WifiInfo reports for the current connection.
        return info.getMacAddress();
    }
}
