// Stands in for the NetEase IM SDK (NIM): who may join a team without approval.
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free(0),
    Apply(1);

    private final int value;

    VerifyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static VerifyTypeEnum typeOfValue(int value) {
        for (VerifyTypeEnum e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return Free;
    }
}
