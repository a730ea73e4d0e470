// Stands in for the NetEase IM SDK (NIM): another client logged in with the same account.
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public class OnlineClient implements Serializable {
    private final int clientType;
    private final String clientId;
    private final long loginTime;

    /** clientType: 1 Android, 2 iOS, 4 Windows, 16 Web. */
    public OnlineClient(int clientType, String clientId, long loginTime) {
        this.clientType = clientType;
        this.clientId = clientId;
        this.loginTime = loginTime;
    }

    public int getClientType() {
        return clientType;
    }

    public String getClientId() {
        return clientId;
    }

    public long getLoginTime() {
        return loginTime;
    }
}
