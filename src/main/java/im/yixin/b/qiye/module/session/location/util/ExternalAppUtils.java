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
        intent.setPackage(pkg);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null context or empty package name. Otherwise it scans every installed
     * package for an exact name match.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }

        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for no extra package details, since only names are compared.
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
}
