// Stands in for the NetEase IM SDK (NIM): the role of a team member.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMemberType {
    Normal(0),
    Owner(1),
    Manager(2),
    Apply(-1);

    private final int value;

    TeamMemberType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TeamMemberType typeOfValue(int value) {
        for (TeamMemberType e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return Normal;
    }
}
