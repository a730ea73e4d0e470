// Stands in for the NetEase IM SDK (NIM): switching third-party push on or off (a push service; here the
// setting is only kept).
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.impl.NimFuture;
import com.netease.nimlib.sdk.InvocationFuture;

public class MixPushService {
    public InvocationFuture<Void> enable(boolean enable) {
        NimCore.store().put("mixPush", enable ? "1" : "0");
        return NimFuture.success(null);
    }
}
