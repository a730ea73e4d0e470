package im.yixin.b.qiye.common.environment;

import android.content.Context;

import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.b.qiye.common.util.storage.StorageUtils;

/**
 * The application-wide environment: the application context and the storage folders the app
 * writes to.
 */
public final class AppEnvironment {

    private static Context context;

    private AppEnvironment() {
    }

    public static void setContext(Context context) {
        AppEnvironment.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Prepares the storage: checks the permission and makes the app's folders.
     */
    public static void initialize() {
        StorageUtils.prepareStorage();
        StoragePaths.getLogDir();
        StoragePaths.getFileDir();
        StoragePaths.getImageDir();
    }
}
