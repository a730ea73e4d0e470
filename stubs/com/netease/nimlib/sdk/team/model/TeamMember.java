// Stands in for the NetEase IM SDK (NIM): a member of a team with role and team nickname.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.io.Serializable;

public class TeamMember implements Serializable {
    public String tid;
    public String account;
    public TeamMemberType type = TeamMemberType.Normal;
    public String teamNick;
    public long joinTime;

    public TeamMember() {
    }

    public TeamMember(String tid, String account, TeamMemberType type, long joinTime) {
        this.tid = tid;
        this.account = account;
        this.type = type;
        this.joinTime = joinTime;
    }

    public String getTid() {
        return tid;
    }

    public String getAccount() {
        return account;
    }

    public TeamMemberType getType() {
        return type;
    }

    public String getTeamNick() {
        return teamNick;
    }
}
