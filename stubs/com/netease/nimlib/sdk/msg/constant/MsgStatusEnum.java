// Stands in for the NetEase IM SDK (NIM): the sending or reading state of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    draft(0),
    sending(1),
    success(2),
    fail(3),
    read(4),
    unread(5);

    private final int value;

    MsgStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MsgStatusEnum typeOfValue(int value) {
        for (MsgStatusEnum e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return success;
    }
}
