/*
 * Helpers for handing a destination to a third-party map app. Each navigation method builds that
 * app's URI scheme with latitude before longitude and opens it through openWithPackage.
 * openWithPackage limits a VIEW intent to one package. isPackageInstalled lets callers check for
 * the app first, since a missing app only produces a logged exception.
 */
package im.yixin.b.qiye.module.session.location.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public final class ExternalAppUtils {

    /**
     * 打开一个其他APP
     */
    public static void openWithPackage(Context context, Uri uri, String pkg) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Limiting the intent to one package keeps the chooser from appearing, and the intent
        // fails if that app is not installed.
        intent.setPackage(pkg);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }

        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        // Example: "com.tencent.map" counts as installed only if a returned package name equals it
        // exactly; a null list or no match returns false.
        List<PackageInfo> list = pm.getInstalledPackages(0);

        if (null != list) {
            for (PackageInfo info : list) {
                if (pkg.equals(info.packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Driving route to the point in the Amap app; the coordinates are the GCJ-02 ones the map
     * screens use.
     */
    public static void aMapNavi(Context context, double longitude, double latitude, String address) {
        // Both the caller's package name and the place name are URL-encoded so that characters
        // such as & or spaces cannot break the query.
        Uri uri = Uri.parse("androidamap://route?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + Uri.encode(address) + "&dev=0&t=0");
        openWithPackage(context, uri, "com.autonavi.minimap");
    }

    /**
     * Driving route to the point in the Baidu map app, given in GCJ-02.
     */
    public static void baiduMapNavi(Context context, double longitude, double latitude, String address) {
        // The coordinates and name go into one destination value, encoded together, so the
        // separators between them are encoded too.
        Uri uri = Uri.parse("baidumap://map/direction?destination=" + Uri.encode("latlng:" + latitude + "," + longitude
                + "|name:" + address) + "&coord_type=gcj02&mode=driving");
        openWithPackage(context, uri, "com.baidu.BaiduMap");
    }

    /**
     * Driving route to the point in the Tencent map app.
     */
    public static void tencentMapNavi(Context context, double longitude, double latitude, String address) {
        // tocoord expects latitude first, so the arguments are written in the opposite order to
        // the method's parameters.
        Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to=" + Uri.encode(address)
                + "&tocoord=" + latitude + "," + longitude + "&referer=" + Uri.encode(context.getPackageName()));
        openWithPackage(context, uri, "com.tencent.map");
    }
}
