// Stands in for the NetEase IM SDK (NIM): the team fields that can be set.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name, Announcement, Extension, VerifyType, InviteMode, BeInviteMode
}
