/*
 * Decides whether HTTP connections should go through the system proxy and remembers when that
 * proxy has refused a connection. HttpConnector calls getSystemProxy and shouldUseProxy before
 * each connection and onConnectionRefused after a failure.
 */
package im.yixin.b.qiye.common.net.http;

import android.content.Context;
import android.os.Build;

import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.log.LogUtil;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class ProxyHelper {
    /**
     * Once onConnectionRefused sets it, it stays true for the life of the process, since nothing
     * in this class clears it.
     */
    private static boolean proxyFailed = false;

    public static boolean isProxyFailed() {
        return proxyFailed;
    }

    /**
     * Wi-Fi always goes direct; only a WAP mobile network returns true.
     */
    public static boolean shouldUseProxy(Context context) {
        if (NetworkUtils2.isWifiConnected(context)) {
            return false;
        }
        // These device models never go through the proxy
        if ("SCH-N719".equals(Build.MODEL) || "SCH-I939D".equals(Build.MODEL) || "SCH-I759".equals(Build.MODEL)) {
            return false;
        }
        if (NetworkUtils2.isWapNetwork(context)) {
            return true;
        }
        return false;
    }

    public static Proxy getSystemProxy() {
        String defaultHost = android.net.Proxy.getDefaultHost();
        LogUtil.logBaseInfo("proxyhost ==" + defaultHost);
        int defaultPort = android.net.Proxy.getDefaultPort();
        LogUtil.logBaseInfo("port ==" + defaultPort);
        // A null default host means no proxy is configured, and the null result tells
        // HttpConnector to connect directly.
        if (defaultHost != null) {
            InetSocketAddress inetSocketAddress = new InetSocketAddress(defaultHost, defaultPort);
            return new Proxy(Proxy.Type.HTTP, inetSocketAddress);
        } else {
            return null;
        }
    }

    public static void onConnectionRefused(Exception exception, Context context) {
        // Marks the proxy failed only for a refused connection, recognised by ECONNREFUSED in the
        // message, on a network that would use the proxy; a null message is ignored.
        if (exception.getMessage() != null && shouldUseProxy(context) && exception.getMessage().indexOf("ECONNREFUSED") != -1) {
            proxyFailed = true;
        }
    }
}
