/*
 * Sends cloud-disk HTTP requests through one shared OkHttp client from HttpsUtils: blocking,
 * queued with a callback, or cancelled by request tag.
 */
package im.yixin.b.qiye.module.clouddisk.util.network;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpsExecuter {

    /**
     * Read once at class load, so every call here shares one connection pool and dispatcher.
     */
    private static OkHttpClient sOkClient = HttpsUtils.getOkClient();

    public static Response syncExecute(Request request) throws IOException {
        return sOkClient.newCall(request).execute();
    }

    public static void asyncExecute(Request request, Callback callback) {
        sOkClient.newCall(request).enqueue(callback);
    }

    public static void cancel(String tag) {
        sOkClient.cancel(tag);
    }
}
