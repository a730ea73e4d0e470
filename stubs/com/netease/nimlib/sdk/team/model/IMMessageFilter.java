// Stands in for the NetEase IM SDK (NIM): a filter that decides whether an incoming notification message is kept.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
