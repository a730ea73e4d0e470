// Stands in for the NetEase IM SDK (NIM): team operations. Each one is done on NimServer's team store (with
// the server's permission checks), then the change reaches the account's local store and observers, and a
// team notification message goes into the team session, as the real server sends it.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.impl.NimFuture;
import com.netease.nimlib.impl.NimStore;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.server.NimServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * In the NIM SDK, TeamService is an interface obtained through NIMClient.getService, and its calls
 * are carried out by the IM server. Here it is a class that does each change on NimServer's local
 * team store before returning, firing the team and member observers along the way.
 */
public class TeamService {
    private static final int MAX_MEMBERS_PER_CALL = 200;

    private static NimStore server() {
        return NimServer.teams();
    }

    private static TeamMemberType roleOf(String tid, String account) {
        TeamMember m = server().member(tid, account);
        return m == null ? null : m.getType();
    }

    private static boolean isOwner(String tid) {
        return roleOf(tid, NimCore.account) == TeamMemberType.Owner;
    }

    private static boolean isAdmin(String tid) {
        TeamMemberType t = roleOf(tid, NimCore.account);
        return t == TeamMemberType.Owner || t == TeamMemberType.Manager;
    }

    /** Saves the team with its member count on the server and hands it with the changed members to the account. */
    private static Team publish(Team team, List<TeamMember> changed) {
        team.memberCount = server().members(team.getId()).size();
        server().saveTeam(team);
        NimServer.toAccount(team, changed);
        return team;
    }

    private static void notice(String tid, NotificationType type, List<String> targets) {
        NimServer.teamNotice(NimCore.account, tid, type, targets);
    }

    private static void apply(Team team, TeamFieldEnum field, Serializable value) {
        switch (field) {
            case Name:
                team.name = (String) value;
                break;
            case Announcement:
                team.announcement = (String) value;
                break;
            case Extension:
                team.extension = (String) value;
                break;
            case VerifyType:
                team.verifyType = (VerifyTypeEnum) value;
                break;
            case InviteMode:
                team.teamInviteMode = (TeamInviteModeEnum) value;
                break;
            case BeInviteMode:
                team.teamBeInviteMode = (TeamBeInviteModeEnum) value;
                break;
        }
    }

    private static List<TeamMember> join(String tid, List<String> accounts, TeamMemberType type) {
        List<TeamMember> added = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String account : accounts) {
            if (server().member(tid, account) == null) {
                TeamMember m = new TeamMember(tid, account, type, now);
                server().saveMember(m);
                added.add(m);
            }
        }
        return added;
    }

    /**
     * The postscript argument is not used here. In the SDK it is the invitation note that invited
     * accounts receive with the invite.
     */
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        if (members != null && members.size() > MAX_MEMBERS_PER_CALL) {
            return NimFuture.failure(414);
        }
        Team team = new Team();
        team.id = NimServer.nextId();
        team.type = type;
        team.creator = NimCore.account;
        for (Map.Entry<TeamFieldEnum, Serializable> e : fields.entrySet()) {
            apply(team, e.getKey(), e.getValue());
        }
        List<TeamMember> added = join(team.id, Collections.singletonList(NimCore.account), TeamMemberType.Owner);
        List<String> others = new ArrayList<>();
        if (members != null) {
            for (String account : members) {
                if (!account.equals(NimCore.account)) {
                    others.add(account);
                }
            }
        }
        added.addAll(join(team.id, others, TeamMemberType.Normal));
        publish(team, added);
        notice(team.id, NotificationType.InviteMember, others);
        return NimFuture.success(new CreateTeamResult(team));
    }

    /** Joins a team (from its QR code); a team open to all takes the account at once. */
    public InvocationFuture<Team> applyJoinTeam(String tid, String postscript) {
        Team team = server().team(tid);
        if (team == null) {
            return NimFuture.failure(803);
        }
        if (team.verifyType != VerifyTypeEnum.Free) {
            return NimFuture.failure(808);
        }
        join(tid, Collections.singletonList(NimCore.account), TeamMemberType.Normal);
        publish(team, server().members(tid));
        notice(tid, NotificationType.PassTeamApply, Collections.singletonList(NimCore.account));
        return NimFuture.success(team);
    }

    public InvocationFuture<List<String>> addMembers(String tid, List<String> accounts) {
        Team team = server().team(tid);
        if (team == null || roleOf(tid, NimCore.account) == null) {
            return NimFuture.failure(ResponseCode.RES_TEAM_ENACCESS);
        }
        if (team.getTeamInviteMode() == TeamInviteModeEnum.Manager && !isAdmin(tid)) {
            return NimFuture.failure(ResponseCode.RES_TEAM_ENACCESS);
        }
        if (accounts.size() > MAX_MEMBERS_PER_CALL) {
            return NimFuture.failure(414);
        }
        List<TeamMember> added = join(tid, accounts, TeamMemberType.Normal);
        publish(team, added);
        List<String> ids = new ArrayList<>();
        for (TeamMember m : added) {
            ids.add(m.getAccount());
        }
        notice(tid, NotificationType.InviteMember, ids);
        return NimFuture.success(new ArrayList<String>());
    }

    public InvocationFuture<Void> removeMember(String tid, String account) {
        TeamMemberType target = roleOf(tid, account);
        if (!isAdmin(tid) || target == TeamMemberType.Owner
                || (target == TeamMemberType.Manager && !isOwner(tid))) {
            return NimFuture.failure(ResponseCode.RES_TEAM_ENACCESS);
        }
        server().deleteMember(tid, account);
        notice(tid, NotificationType.KickMember, Collections.singletonList(account));
        NimServer.memberGoneForAccount(tid, account);
        publish(server().team(tid), null);
        return NimFuture.success(null);
    }

    private InvocationFuture<List<TeamMember>> setRole(String tid, List<String> accounts, TeamMemberType type,
                                                       NotificationType notice) {
        if (!isOwner(tid)) {
            return NimFuture.failure(ResponseCode.RES_TEAM_ENACCESS);
        }
        List<TeamMember> changed = new ArrayList<>();
        for (String account : accounts) {
            TeamMember m = server().member(tid, account);
            if (m != null && m.getType() != TeamMemberType.Owner) {
                m.type = type;
                server().saveMember(m);
                changed.add(m);
            }
        }
        publish(server().team(tid), changed);
        notice(tid, notice, accounts);
        return NimFuture.success(changed);
    }

    public InvocationFuture<List<TeamMember>> addManagers(String tid, List<String> accounts) {
        return setRole(tid, accounts, TeamMemberType.Manager, NotificationType.AddTeamManager);
    }

    public InvocationFuture<List<TeamMember>> removeManagers(String tid, List<String> accounts) {
        return setRole(tid, accounts, TeamMemberType.Normal, NotificationType.RemoveTeamManager);
    }

    /** Hands the team to account; with quit the old owner then leaves. */
    public InvocationFuture<List<TeamMember>> transferTeam(String tid, String account, boolean quit) {
        TeamMember target = server().member(tid, account);
        if (!isOwner(tid) || target == null) {
            return NimFuture.failure(ResponseCode.RES_TEAM_ENACCESS);
        }
        TeamMember me = server().member(tid, NimCore.account);
        me.type = TeamMemberType.Normal;
        target.type = TeamMemberType.Owner;
        server().saveMember(me);
        server().saveMember(target);
        List<TeamMember> changed = new ArrayList<>();
        changed.add(me);
        changed.add(target);
        publish(server().team(tid), changed);
        notice(tid, NotificationType.TransferOwner, Collections.singletonList(account));
        if (quit) {
            quitTeam(tid);
        }
        return NimFuture.success(changed);
    }

    public InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value) {
        Team team = server().team(tid);
        if (team == null || !isAdmin(tid)) {
            return NimFuture.failure(ResponseCode.RES_TEAM_ENACCESS);
        }
        apply(team, field, value);
        publish(team, null);
        notice(tid, NotificationType.UpdateTeam, new ArrayList<String>());
        return NimFuture.success(null);
    }

    public InvocationFuture<Void> updateMemberNick(String tid, String account, String nick) {
        TeamMember m = server().member(tid, account);
        if (m == null || (!account.equals(NimCore.account) && !isAdmin(tid))) {
            return NimFuture.failure(ResponseCode.RES_TEAM_ENACCESS);
        }
        m.teamNick = nick;
        server().saveMember(m);
        publish(server().team(tid), Collections.singletonList(m));
        return NimFuture.success(null);
    }

    /** Which messages of the team notify this account; kept with the account's copy of the team. */
    public InvocationFuture<Void> muteTeam(String tid, TeamMessageNotifyTypeEnum notifyType) {
        Team team = NimCore.store().team(tid);
        if (team == null) {
            return NimFuture.failure(ResponseCode.RES_ENONEXIST);
        }
        team.messageNotifyType = notifyType;
        NimCore.store().saveTeam(team);
        NimCore.fire("teamUpdate", Collections.singletonList(team));
        return NimFuture.success(null);
    }

    public InvocationFuture<Void> quitTeam(String tid) {
        if (roleOf(tid, NimCore.account) == null || isOwner(tid)) {
            return NimFuture.failure(ResponseCode.RES_TEAM_ENACCESS);
        }
        notice(tid, NotificationType.LeaveTeam, Collections.singletonList(NimCore.account));
        server().deleteMember(tid, NimCore.account);
        Team team = server().team(tid);
        team.memberCount = server().members(tid).size();
        server().saveTeam(team);
        NimServer.teamGoneForAccount(tid);
        return NimFuture.success(null);
    }

    public InvocationFuture<Void> dismissTeam(String tid) {
        if (!isOwner(tid)) {
            return NimFuture.failure(ResponseCode.RES_TEAM_ENACCESS);
        }
        notice(tid, NotificationType.DismissTeam, new ArrayList<String>());
        server().deleteTeam(tid);
        NimServer.teamGoneForAccount(tid);
        return NimFuture.success(null);
    }

    public List<Team> queryTeamListBlock() {
        return NimCore.store().teams(null);
    }

    public Team queryTeamBlock(String tid) {
        return NimCore.store().team(tid);
    }

    public List<TeamMember> queryMemberListBlock(String tid) {
        return NimCore.store().members(tid);
    }

    public TeamMember queryTeamMemberBlock(String tid, String account) {
        return NimCore.store().member(tid, account);
    }
}
