// Stand-in for the Huawei update SDK's network helper (com.huawei.updatesdk, not served by any
// registry): the HTTP proxy of the current network, or null when there is none.
package com.huawei.updatesdk.sdk.base.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static Proxy getProxy(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        ProxyInfo info = cm.getDefaultProxy();
        if (info == null || info.getHost() == null || info.getPort() <= 0) {
            return null;
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(info.getHost(), info.getPort()));
    }
}
