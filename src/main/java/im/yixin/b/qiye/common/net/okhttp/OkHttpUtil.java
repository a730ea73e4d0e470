/*
 * Sends GET and POST requests through one shared OkHttpClient and copies each result into an
 * OkResponse. Every request carries a tag from the caller, and cancel uses that tag to abort
 * matching calls. Responses with any status code are returned, not thrown; only exceptions raised
 * while building or executing the call become ChainedException.
 */
package im.yixin.b.qiye.common.net.okhttp;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.exception.ChainedException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public final class OkHttpUtil {
    /**
     * Only the static initializer reads these fields, so changing them later does not change the
     * client's timeouts.
     */
    public static int connectTimeoutSec = 30;
    public static final MediaType jsonMediaType = MediaType.parse("charset=utf-8");
    public static final OkHttpClient httpClient = new OkHttpClient();
    public static int readTimeoutSec = 30;

    /**
     * Holder for a fully read response; get leaves headers null.
     */
    public static final class OkResponse {
        public String body;
        public int code;
        public Headers headers;
    }

    static {
        httpClient.setConnectTimeout(connectTimeoutSec, TimeUnit.SECONDS);
        httpClient.setReadTimeout(readTimeoutSec, TimeUnit.SECONDS);
    }

    public static OkResponse post(URL url, String body, String tag, Headers headers) throws ChainedException {
        try {
            RequestBody requestBody = RequestBody.create(jsonMediaType, body);
            // headers replaces all request headers with the given set, and execute blocks the
            // calling thread until the response arrives.
            Response response = httpClient.newCall(new Request.Builder().url(url).post(requestBody).headers(headers).tag(tag).build()).execute();
            OkResponse okResponse = new OkResponse();
            // string reads the whole body into memory and closes it.
            okResponse.body = response.body().string();
            okResponse.code = response.code();
            okResponse.headers = response.headers();
            return okResponse;
        } catch (SocketTimeoutException e) {
            throw new ChainedException(e);
        } catch (IOException e2) {
            throw new ChainedException(e2);
        } catch (Exception e3) {
            throw new ChainedException(e3);
        }
    }

    public static OkResponse get(URL url, String tag) throws ChainedException {
        try {
            Response response = httpClient.newCall(new Request.Builder().url(url).tag(tag).build()).execute();
            OkResponse okResponse = new OkResponse();
            okResponse.body = response.body().string();
            okResponse.code = response.code();
            return okResponse;
        } catch (IOException e) {
            throw new ChainedException(e);
        } catch (Exception e2) {
            throw new ChainedException(e2);
        }
    }

    /**
     * Cancels queued or running calls that were made with this tag.
     */
    public static void cancel(String tag) {
        if (httpClient != null) {
            httpClient.cancel(tag);
        }
    }

}
