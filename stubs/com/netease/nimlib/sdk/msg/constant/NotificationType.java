// Stands in for the NetEase IM SDK (NIM): the kind of a team notification.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    undefined(0),
    InviteMember(1),
    KickMember(2),
    LeaveTeam(3),
    UpdateTeam(4),
    DismissTeam(5),
    PassTeamApply(6),
    TransferOwner(7),
    AddTeamManager(8),
    RemoveTeamManager(9),
    AcceptInvite(10);

    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NotificationType typeOfValue(int value) {
        for (NotificationType e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return undefined;
    }
}
