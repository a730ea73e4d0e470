// Stand-in for the analytics SDK's JavaScript bridge (com.netease.mobidroid, not served by any
// registry): the object DATracker.showUpWebView adds to a web view. It carries the context and the
// extra properties given for the page.
package com.netease.mobidroid;

import android.content.Context;

import org.json.JSONObject;

public class AppWebViewInterface {
    private final Context context;
    private final JSONObject properties;

    public AppWebViewInterface(Context context, JSONObject properties) {
        this.context = context;
        this.properties = properties;
    }
}
