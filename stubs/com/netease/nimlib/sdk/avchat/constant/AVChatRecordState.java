// Stands in for the NetEase IM SDK (NIM): how a call recorded in a message ended.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatRecordState {
    Success, Missed, Rejected
}
