// Stands in for the NetEase IM SDK (NIM): a team (group) and its settings.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

import java.io.Serializable;

/**
 * In the NIM SDK, Team is an interface implemented inside the SDK. Here it is a class with public
 * fields that TeamService and NimServer set directly.
 */
public class Team implements Serializable {
    public String id;
    public String name;
    public String creator;
    public TeamTypeEnum type = TeamTypeEnum.Advanced;
    public String announcement;
    public String extension;
    public VerifyTypeEnum verifyType = VerifyTypeEnum.Free;
    public TeamInviteModeEnum teamInviteMode = TeamInviteModeEnum.Manager;
    public TeamBeInviteModeEnum teamBeInviteMode = TeamBeInviteModeEnum.NeedAuth;
    public TeamMessageNotifyTypeEnum messageNotifyType = TeamMessageNotifyTypeEnum.All;
    public int memberCount;
    public boolean myTeam = true;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getExtension() {
        return extension;
    }

    public TeamInviteModeEnum getTeamInviteMode() {
        return teamInviteMode;
    }

    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return messageNotifyType;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isMyTeam() {
        return myTeam;
    }
}
