// Stand-in for the crash reporter's settings (com.netease.nis.bugrpt, not served by any registry).
package com.netease.nis.bugrpt.user;

import android.content.Context;

public class UserStrategy {
    private final Context context;
    private String versionSuffix;

    public UserStrategy(Context context) {
        this.context = context;
    }

    public void setVersionSuffix(String suffix) {
        this.versionSuffix = suffix;
    }
}
