// Stands in for the NetEase IM SDK (NIM): per-message switches (push, unread count, roaming...).
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enablePush = true;
    public boolean enableUnreadCount = true;
    public boolean enablePushNick = true;
}
