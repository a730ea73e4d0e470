// Stands in for the NetEase IM SDK (NIM): login with the token the app server issued (checked by NimServer),
// logout, and logging out the account's other clients.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.impl.NimFuture;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.server.NimServer;

public class AuthService {
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (!doLogin(info)) {
            return NimFuture.failure(ResponseCode.RES_EUIDPASS);
        }
        return NimFuture.success(info);
    }

    /** Checks the token with the server; on success the account's store opens and the status goes to LOGINED. */
    public static boolean doLogin(LoginInfo info) {
        NimCore.setStatus(StatusCode.LOGINING);
        if (info == null || !NimServer.checkToken(info.getAccount(), info.getToken())) {
            NimCore.setStatus(StatusCode.UNLOGIN);
            return false;
        }
        NimCore.account = info.getAccount();
        NimCore.store();
        NimCore.setStatus(StatusCode.SYNCING);
        NimCore.fire("loginSync", LoginSyncStatus.BEGIN_SYNC);
        NimCore.setStatus(StatusCode.LOGINED);
        NimCore.fire("loginSync", LoginSyncStatus.SYNC_COMPLETED);
        return true;
    }

    public void logout() {
        NimServer.clearClients();
        NimCore.closeStore();
        NimCore.account = null;
        NimCore.chattingAccount = null;
        // The client's own logout tells no online-status observer: the caller knows it left.
        NimCore.status = StatusCode.UNLOGIN;
    }

    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        return NimServer.kick(client) ? NimFuture.<Void>success(null)
                : NimFuture.<Void>failure(ResponseCode.RES_ENONEXIST);
    }
}
