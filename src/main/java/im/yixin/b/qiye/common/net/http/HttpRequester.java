/*
 * Turns a GET or POST into a response string. It checks network availability, asks HttpConnector
 * for the response stream, reads the stream fully and closes it. Every call ends by disconnecting
 * the connector, whether it succeeds or throws, so one HttpRequester reuses one HttpConnector
 * across sequential calls.
 */
package im.yixin.b.qiye.common.net.http;

import android.content.Context;

import im.yixin.b.qiye.common.exception.ChainedException;
import im.yixin.b.qiye.common.exception.CheckedException;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public final class HttpRequester {
    HttpConnector connector = new HttpConnector();

    /**
     * Disconnects and clears the connector's current connection; post and get call this in their
     * finally blocks.
     */
    public final void cancel() {
        LogUtil.logBase("canclenetconnect");
        this.connector.disconnect();
    }

    public final String post(URL url, byte[] body, Context context, HashMap<String, String> headers) throws ChainedException, CheckedException {
        // With no network, CheckedException is thrown before any connection is tried, which lets
        // callers tell it apart from ChainedException for failures during the request.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            throw new CheckedException("network disconnet");
        }
        try {
            InputStream inputStream = null;
            try {
                inputStream = this.connector.openPostStream(url, body, context, headers);
                // The connector returns a null stream only for a null URL, and the result is then
                // null rather than an empty string.
                if (inputStream != null) {
                    String response = StringUtils.readStream(inputStream);
                    inputStream.close();
                    return response;
                }
                return null;
            } catch (Exception e2) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                    }
                }
                throw new ChainedException(e2);
            }
        } finally {
            cancel();
        }
    }

    public final String get(URL url, Context context) throws ChainedException, CheckedException {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            throw new CheckedException("network disconnet");
        }
        try {
            String response = null;
            InputStream inputStream = null;
            try {
                long currentTimeMillis = System.currentTimeMillis();
                inputStream = this.connector.openStream(url, context);
                // Logs in milliseconds how long opening the stream took, which covers connecting
                // and waiting for the response code but not reading the body.
                LogUtil.logBaseInfo("dlget time ==" + (System.currentTimeMillis() - currentTimeMillis));
                if (inputStream != null) {
                    response = StringUtils.readStream(inputStream);
                    inputStream.close();
                }
                return response;
            } catch (Exception e) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                    }
                }
                throw new ChainedException(e);
            }
        } finally {
            cancel();
        }
    }
}
