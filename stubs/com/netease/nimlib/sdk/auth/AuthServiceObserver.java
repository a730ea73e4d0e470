// Stands in for the NetEase IM SDK (NIM): the login observers; they fire on the main thread.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.List;

public class AuthServiceObserver {
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimCore.observe("onlineStatus", observer, register);
    }

    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        NimCore.observe("otherClients", observer, register);
    }

    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        NimCore.observe("loginSync", observer, register);
    }
}
