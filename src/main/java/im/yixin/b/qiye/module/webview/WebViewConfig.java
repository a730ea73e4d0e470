/*
 * Holds the shared web view setup. setWebSettings applies one fixed settings profile, and
 * clearCookie wipes every stored cookie.
 */
package im.yixin.b.qiye.module.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

/**
 * The settings every app web view uses, and clearing the pages' cookies at logout.
 */
public class WebViewConfig {

    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebSettings(Context context, WebSettings settings) {
        // The JS bridge needs scripts; DOM storage and database let pages keep local data.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    public static void clearCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means no completion notice, and flush then writes the removal to
        // persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
