/*
 * Lazily creates one process-wide OkHttpClient with default settings, using double-checked
 * locking.
 */
package im.yixin.b.qiye.module.clouddisk.util.network;

import com.squareup.okhttp.OkHttpClient;

public class HttpsUtils {

    /**
     * volatile lets the unlocked first check see a fully built client.
     */
    private static volatile OkHttpClient sOkClient;

    public static OkHttpClient getOkClient() {
        if (sOkClient == null) {
            synchronized (HttpsUtils.class) {
                if (sOkClient == null) {
                    sOkClient = new OkHttpClient();
                }
            }
        }
        return sOkClient;
    }
}
