// Stands in for the NetEase IM SDK (NIM): account settings (push to this phone while a desktop client is
// online), kept in the account's local store.
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.impl.NimFuture;
import com.netease.nimlib.sdk.InvocationFuture;

public class SettingsService {
    public boolean isMultiportPushOpen() {
        return "1".equals(NimCore.store().get("multiportPush"));
    }

    public InvocationFuture<Void> updateMultiportPushConfig(boolean open) {
        NimCore.store().put("multiportPush", open ? "1" : "0");
        return NimFuture.success(null);
    }
}
