// Stands in for the NetEase IM SDK (NIM): the team observers; they fire on the main thread.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * In the SDK, this is an interface obtained through NIMClient.getService. Here, registering puts
 * the observer under a named NimCore event.
 */
public class TeamServiceObserver {
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        NimCore.observe("teamUpdate", observer, register);
    }

    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        NimCore.observe("teamRemove", observer, register);
    }

    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        NimCore.observe("memberUpdate", observer, register);
    }

    public void observeMemberRemove(Observer<TeamMember> observer, boolean register) {
        NimCore.observe("memberRemove", observer, register);
    }
}
