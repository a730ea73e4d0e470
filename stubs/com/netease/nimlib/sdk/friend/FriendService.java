// Stands in for the NetEase IM SDK (NIM): per-contact settings (whether a contact's messages notify),
// kept in the account's local store.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.impl.NimFuture;
import com.netease.nimlib.sdk.InvocationFuture;

public class FriendService {
    public boolean isNeedMessageNotify(String account) {
        return !"0".equals(NimCore.store().get("notify." + account));
    }

    public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        NimCore.store().put("notify." + account, notify ? "1" : "0");
        return NimFuture.success(null);
    }
}
