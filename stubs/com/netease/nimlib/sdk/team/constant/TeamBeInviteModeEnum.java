// Stands in for the NetEase IM SDK (NIM): whether an invitee must agree.
package com.netease.nimlib.sdk.team.constant;

public enum TeamBeInviteModeEnum {
    NeedAuth(0),
    NoAuth(1);

    private final int value;

    TeamBeInviteModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TeamBeInviteModeEnum typeOfValue(int value) {
        for (TeamBeInviteModeEnum e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return NeedAuth;
    }
}
