// Stands in for the NetEase IM SDK (NIM): another client of the account answered the call.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

public class AVChatOnlineAckEvent extends AVChatCommonEvent {
    private final int clientType;

    /** clientType: 1 Android, 2 iOS, 4 Windows, 16 Web. */
    public AVChatOnlineAckEvent(long chatId, String account, AVChatEventType event, int clientType) {
        super(chatId, account, event);
        this.clientType = clientType;
    }

    public int getClientType() {
        return clientType;
    }
}
