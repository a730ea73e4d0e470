// Stands in for the NetEase IM SDK (NIM): which team messages raise a notification.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMessageNotifyTypeEnum {
    All(0),
    Mute(2);

    private final int value;

    TeamMessageNotifyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TeamMessageNotifyTypeEnum typeOfValue(int value) {
        for (TeamMessageNotifyTypeEnum e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return All;
    }
}
