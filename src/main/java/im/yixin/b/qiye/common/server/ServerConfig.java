package im.yixin.b.qiye.common.server;

import android.text.TextUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Addresses of the app server, read from settings (system properties), so that a run or a test
 * can point the app at a server on this machine:
 * <ul>
 * <li>{@link #KEY_SERVER_URL}: the app server's request URL; each request goes to it with "?c=" and
 * the command. Default {@link #DEFAULT_SERVER_URL}.</li>
 * <li>{@link #KEY_SERVER_ENV}: REL or TEST, default REL.</li>
 * <li>{@link #KEY_WEB_HOSTS}: comma-separated hosts of the company's own web apps, whose URLs are
 * signed; default the app server's host.</li>
 * <li>{@link #KEY_SERVICE_PHONE}: the dial-in number of telephone meetings.</li>
 * </ul>
 */
public class ServerConfig {

    public static final String KEY_SERVER_URL = "app.server.url";
    public static final String KEY_SERVER_ENV = "app.server.env";
    public static final String KEY_WEB_HOSTS = "app.server.webHosts";
    public static final String KEY_SERVICE_PHONE = "app.server.servicePhone";

    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8780/api";
    private static final String DEFAULT_SERVICE_PHONE = "01088880000";

    public static String getRelUrl() {
        return System.getProperty(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public static ServerEnv getCurrentEnv() {
        String env = System.getProperty(KEY_SERVER_ENV);
        if (ServerEnv.TEST.name().equalsIgnoreCase(env)) {
            return ServerEnv.TEST;
        }
        return ServerEnv.REL;
    }

    /**
     * The app server's origin (scheme, host and port, no path), where its web pages live: the
     * account pages, the client-update page and the company's web apps.
     */
    public static String getWebRoot() {
        try {
            URL url = new URL(getRelUrl());
            return url.getProtocol() + "://" + url.getAuthority();
        } catch (Exception e) {
            return getRelUrl();
        }
    }

    public static String getServicePhone() {
        return System.getProperty(KEY_SERVICE_PHONE, DEFAULT_SERVICE_PHONE);
    }

    /**
     * Hosts whose pages are opened with the account's oauth signature.
     */
    public static List<String> getOauthHosts() {
        return getWebHosts();
    }

    /**
     * Hosts of the company's own web apps (address book and others).
     */
    public static List<String> getTxlHosts() {
        return getWebHosts();
    }

    private static List<String> getWebHosts() {
        List<String> hosts = new ArrayList<String>();
        String setting = System.getProperty(KEY_WEB_HOSTS);
        if (!TextUtils.isEmpty(setting)) {
            for (String host : setting.split(",")) {
                if (!TextUtils.isEmpty(host.trim())) {
                    hosts.add(host.trim());
                }
            }
            return hosts;
        }
        try {
            hosts.add(new URL(getRelUrl()).getHost());
        } catch (Exception e) {
            // a malformed server URL gives no web host
        }
        return hosts;
    }
}
