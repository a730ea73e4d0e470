/*
 * Opens one HttpURLConnection for a GET or a POST and hands back its response stream when the
 * server answers 200. Each open stores the connection in a field, so the stream stays readable
 * until disconnect is called; HttpRequester reads the stream and then calls disconnect.
 * ProxyHelper decides on each call whether to route through the system HTTP proxy. Any failure is
 * reported to ProxyHelper before it is wrapped in ChainedException.
 */
package im.yixin.b.qiye.common.net.http;

import android.content.Context;

import im.yixin.b.qiye.common.exception.ChainedException;
import im.yixin.b.qiye.common.log.LogUtil;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class HttpConnector {
    /**
     * Holds the most recent connection; each open call overwrites it, and disconnect releases and
     * clears it.
     */
    protected HttpURLConnection connection = null;
    /**
     * Both timeouts are in milliseconds, 30 seconds each, and are applied before the request is
     * sent.
     */
    private int connectTimeoutMs = 30000;
    private int readTimeoutMs = 30000;

    public final void disconnect() {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    /**
     * A null URL returns null without opening anything, and HttpRequester then returns a null
     * result.
     */
    public final InputStream openStream(URL url, Context context) throws ChainedException {
        InputStream inputStream = null;
        if (url == null) {
            return null;
        }
        try {
            LogUtil.logBase("get uri -->  " + url.toString());
            Proxy systemProxy = ProxyHelper.getSystemProxy();
            // Connects directly unless a system proxy exists, the current network calls for it,
            // and no earlier refused connection has marked the proxy failed.
            this.connection = (HttpURLConnection) ((systemProxy == null || !ProxyHelper.shouldUseProxy(context) || ProxyHelper.isProxyFailed()) ? url.openConnection() : url.openConnection(systemProxy));
            this.connection.setConnectTimeout(this.connectTimeoutMs);
            this.connection.setReadTimeout(this.readTimeoutMs);
            // This is a JVM-wide system property, so it turns off keep-alive for every
            // HttpURLConnection in the process, not only this one.
            System.setProperty("http.keepAlive", "false");
            // getResponseCode performs the request; any code other than 200, including other 2xx
            // codes, is treated as failure.
            if (this.connection.getResponseCode() == 200) {
                inputStream = this.connection.getInputStream();
                LogUtil.logBase("http ok");
                return inputStream;
            }
            throw new ChainedException("httpcode != 200");
        } catch (Exception e) {
            // Lets ProxyHelper mark the proxy failed when the error was a refused connection, so
            // that later calls go direct.
            ProxyHelper.onConnectionRefused(e, context);
            throw new ChainedException(e);
        } finally {
            LogUtil.logBase("get connect end");
        }
    }

    public final InputStream openPostStream(URL url, byte[] body, Context context, HashMap<String, String> headers) throws ChainedException {
        if (url == null) {
            return null;
        }
        try {
            LogUtil.logBase("post uri -->  " + url.toString());
            LogUtil.logBaseInfo("post upload -->  " + body);
            Proxy systemProxy = ProxyHelper.getSystemProxy();
            this.connection = (HttpURLConnection) ((systemProxy == null || !ProxyHelper.shouldUseProxy(context) || ProxyHelper.isProxyFailed()) ? url.openConnection() : url.openConnection(systemProxy));
            this.connection.setConnectTimeout(this.connectTimeoutMs);
            this.connection.setReadTimeout(this.readTimeoutMs);
            this.connection.setDoOutput(true);
            this.connection.setDoInput(true);
            this.connection.setRequestMethod("POST");
            // Headers must be set before connect, because HttpURLConnection rejects request
            // properties once the connection is open.
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    this.connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            LogUtil.logBase("conn.connect ");
            System.setProperty("http.keepAlive", "false");
            this.connection.setUseCaches(false);
            this.connection.connect();
            // A null body sends a POST with no content.
            if (body != null) {
                DataOutputStream dataOutputStream = new DataOutputStream(this.connection.getOutputStream());
                dataOutputStream.write(body);
                dataOutputStream.flush();
                dataOutputStream.close();
            }
            if (this.connection.getResponseCode() == 200) {
                return this.connection.getInputStream();
            }
            throw new ChainedException("httpcode != 200");
        } catch (Exception e) {
            ProxyHelper.onConnectionRefused(e, context);
            throw new ChainedException(e);
        } finally {
            LogUtil.logBase("post connect end");
        }
    }
}
