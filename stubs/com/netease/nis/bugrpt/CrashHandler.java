// Stand-in for the crash reporter (com.netease.nis.bugrpt, not served by any registry). It keeps
// what the app hands it (settings, user id and tag); it installs no handler and reports nothing.
package com.netease.nis.bugrpt;

import android.content.Context;

import com.netease.nis.bugrpt.user.UserStrategy;

public final class CrashHandler {
    private static Context context;
    private static UserStrategy strategy;
    private static String userId;
    private static String userTag;

    private CrashHandler() {
    }

    public static void init(Context ctx, UserStrategy userStrategy) {
        context = ctx;
        strategy = userStrategy;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserTag(String tag) {
        userTag = tag;
    }
}
