package im.yixin.b.qiye.module.upgrade;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import im.yixin.b.qiye.common.util.ApkInstaller;

/**
 * Started from the "download finished" notification: installs the downloaded APK whose path
 * comes in "extra_data".
 */
public class InstallService extends IntentService {

    public InstallService() {
        super("InstallService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra("extra_data");
        if (!TextUtils.isEmpty(path)) {
            ApkInstaller.installApk(path);
        }
    }
}
