/*
 * Keeps teams and per-team member maps in concurrent maps, filled from TeamService's blocking
 * queries and from the four public observers. Each observer updates the maps first and then
 * broadcasts a Remote under what 10000, so a listener reading the cache sees the new state;
 * fetchTeam and fetchMembers instead hand their Remote to post. Member maps are keyed by account,
 * replaced whole on a full fetch but merged one member at a time on updates. Name lookups layer
 * the contact's remark, the team nickname and the contact's name on top of these maps.
 */
package im.yixin.b.qiye.module.team.cache;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.b.qiye.nim.NimKit;

/**
 * 群组与群成员缓存。数据来自 TeamService，变更由 TeamServiceObserver 推入，
 * 再以 what 10000 的 Remote 通知界面：
 * 10002 群被移除(Team)、10003 成员更新(List)、10004 成员移除(List)、
 * 10005 成员拉取完成(List)、10006 群拉取完成(Team)、10011 群更新(List)。
 */
public class TeamCache {

    private static final TeamCache instance = new TeamCache();

    public static TeamCache getInstance() {
        return instance;
    }

    /**
     * teamId -> team
     */
    public final Map<String, Team> teams = new ConcurrentHashMap<String, Team>();

    /**
     * teamId -> (account -> member)
     */
    public final Map<String, Map<String, TeamMember>> members = new ConcurrentHashMap<String, Map<String, TeamMember>>();

    /**
     * 已被移除/解散但尚未从缓存清掉的群
     */
    public final Set<String> pendingTeamIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Each updated team is stored and, if it is mine, taken out of pendingTeamIds; the broadcast
     * carries an ArrayList copy of the SDK's list.
     */
    public final Observer<List<Team>> teamUpdateObserver = new Observer<List<Team>>() {
        @Override
        public void onEvent(List<Team> list) {
            if (list == null) {
                return;
            }
            for (Team team : list) {
                putTeam(team);
            }
            RemoteSender.sendRemote(10000, 10011, new ArrayList<Team>(list));
        }
    };

    /**
     * Drops the team and its whole member map before sending 10002 with the Team itself;
     * pendingTeamIds is not touched here.
     */
    public final Observer<Team> teamRemoveObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            if (team == null) {
                return;
            }
            teams.remove(team.getId());
            members.remove(team.getId());
            RemoteSender.sendRemote(10000, 10002, team);
        }
    };

    /**
     * Updates merge through putMember, creating a map for a team seen for the first time, so a
     * partial list never erases the other cached members.
     */
    public final Observer<List<TeamMember>> memberUpdateObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> list) {
            if (list == null) {
                return;
            }
            for (TeamMember member : list) {
                putMember(member);
            }
            RemoteSender.sendRemote(10000, 10003, new ArrayList<TeamMember>(list));
        }
    };

    /**
     * Only this member's entry is removed, and an emptied map stays in place; the single member
     * goes out in a one-element ArrayList so 10004 carries a list like 10003.
     */
    public final Observer<TeamMember> memberRemoveObserver = new Observer<TeamMember>() {
        @Override
        public void onEvent(TeamMember member) {
            if (member == null) {
                return;
            }
            Map<String, TeamMember> map = members.get(member.getTid());
            if (map != null) {
                map.remove(member.getAccount());
            }
            ArrayList<TeamMember> removed = new ArrayList<TeamMember>();
            removed.add(member);
            RemoteSender.sendRemote(10000, 10004, removed);
        }
    };

    private TeamCache() {
    }

    /**
     * 从本地 SDK 读出我所在的全部群
     */
    public void loadTeamList() {
        // The blocking local query runs before teams is cleared, then the map is refilled; members
        // is left as is, so member maps of teams no longer listed stay until replaced or removed.
        List<Team> list = NIMClient.getService(TeamService.class).queryTeamListBlock();
        teams.clear();
        pendingTeamIds.clear();
        if (list != null) {
            for (Team team : list) {
                putTeam(team);
            }
        }
    }

    public Team getTeam(String teamId) {
        // An empty or null id returns null without touching the map, since ConcurrentHashMap
        // throws on a null key.
        if (TextUtils.isEmpty(teamId)) {
            return null;
        }
        return teams.get(teamId);
    }

    /**
     * 我仍在其中的高级群
     */
    public List<Team> getMyAdvancedTeams() {
        List<Team> list = new ArrayList<Team>();
        for (Team team : teams.values()) {
            // Skips teams whose isMyTeam is false and ids in pendingTeamIds; the result is a fresh
            // list in the map's iteration order, not sorted.
            if (team.isMyTeam() && !pendingTeamIds.contains(team.getId())) {
                list.add(team);
            }
        }
        return list;
    }

    public String getTeamName(String teamId) {
        return TeamNameHelper.getTeamName(teamId);
    }

    /**
     * 向 SDK 查询群资料，稍后在主线程发 10006
     */
    public void fetchTeam(final String teamId) {
        if (TextUtils.isEmpty(teamId)) {
            return;
        }
        // The SDK query runs on the caller's thread and only the 10006 notice goes through post; a
        // null result leaves the cache as it was and sends nothing.
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        if (team != null) {
            putTeam(team);
            post(10006, team);
        }
    }

    /**
     * 向 SDK 拉取全部群成员，稍后在主线程发 10005；callback 可为 null
     */
    public void fetchMembers(final String teamId, final RequestCallback<List<TeamMember>> callback) {
        if (TextUtils.isEmpty(teamId)) {
            return;
        }
        // A null list is reported to the callback as code 404 and leaves the cache as it was; an
        // empty list still replaces the cached members and clears them. The callback runs on the
        // caller's thread right after post is called.
        List<TeamMember> list = NIMClient.getService(TeamService.class).queryMemberListBlock(teamId);
        if (list == null) {
            if (callback != null) {
                callback.onFailed(404);
            }
            return;
        }
        replaceMembers(teamId, list);
        post(10005, new ArrayList<TeamMember>(list));
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    /**
     * 事件放到主线程队列，避免在调用方当前调用栈里重入
     */
    private static void post(int action, Serializable object) {
        // Builds the same what-10000 Remote the observers send, but hands it to dispatch.
        Remote remote = new Remote(10000, action);
        remote.object = object;
        RemoteSender.dispatch(remote, true);
    }

    /**
     * 缓存中的成员（副本，可排序）
     */
    public List<TeamMember> getMembers(String teamId) {
        // A null id short-circuits because ConcurrentHashMap rejects null keys; an unknown team
        // gives an empty list, in no set order.
        Map<String, TeamMember> map = teamId == null ? null : members.get(teamId);
        if (map == null) {
            return new ArrayList<TeamMember>();
        }
        return new ArrayList<TeamMember>(map.values());
    }

    public List<TeamMember> getTeamMembers(String teamId) {
        return getMembers(teamId);
    }

    /**
     * 缓存不全时从本地 SDK 同步读取全部成员
     */
    public List<TeamMember> getMembersBlocking(String teamId) {
        List<TeamMember> cached = getMembers(teamId);
        Team team = getTeam(teamId);
        // The cache counts as complete when it holds at least getMemberCount entries: 12 cached of
        // 15 triggers the SDK read, 15 of 15 does not; an unknown team always reads from the SDK.
        if (team != null && cached.size() >= team.getMemberCount()) {
            return cached;
        }
        List<TeamMember> list = NIMClient.getService(TeamService.class).queryMemberListBlock(teamId);
        // If the SDK gives nothing the partial cached list is returned; otherwise the result is
        // read back through getMembers so it matches the cache.
        if (list == null) {
            return cached;
        }
        replaceMembers(teamId, list);
        return getMembers(teamId);
    }

    public TeamMember getTeamMember(String teamId, String account) {
        // Nulls return early because both levels of the member maps reject null keys.
        if (teamId == null || account == null) {
            return null;
        }
        Map<String, TeamMember> map = members.get(teamId);
        TeamMember member = map != null ? map.get(account) : null;
        // A cache miss falls through to a blocking SDK read and a found member is cached, so the
        // next lookup stays local; a member the SDK lacks is queried again on every call.
        if (member == null) {
            member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, account);
            if (member != null) {
                putMember(member);
            }
        }
        return member;
    }

    /**
     * 群昵称，未设置为 null
     */
    public String getTeamNick(String teamId, String account) {
        TeamMember member = getTeamMember(teamId, account);
        // An empty nickname counts as unset, so callers get null rather than an empty string.
        if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
            return member.getTeamNick();
        }
        return null;
    }

    /**
     * 群昵称优先，否则通讯录名字
     */
    public String getMemberName(String teamId, String account) {
        String nick = getTeamNick(teamId, account);
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        // Without a team nickname the contact's name for this account is used.
        return ContactsDataCache.getInstance().getContactName(account);
    }

    /**
     * 备注名优先，其次群昵称，再次真实姓名
     */
    public String getDisplayName(String teamId, String account) {
        // The contact is looked up once and reused for the remark and the real-name fallback; with
        // neither contact name nor nickname the result is an empty string, never null.
        Contact contact = ContactsDataCache.getInstance().getContact(account);
        if (contact != null && !TextUtils.isEmpty(contact.getRemarkName())) {
            return contact.getRemarkName();
        }
        String nick = getTeamNick(teamId, account);
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        return contact != null && contact.getRealName() != null ? contact.getRealName() : "";
    }

    /**
     * 自己显示为"你"，他人同 getDisplayName
     */
    public String getDisplayNameForPeer(String teamId, String account) {
        // Compares with NimKit's logged-in account; TextUtils.equals also treats two nulls as
        // equal.
        if (TextUtils.equals(account, NimKit.getAccount())) {
            return "你";
        }
        return getDisplayName(teamId, account);
    }

    private void putTeam(Team team) {
        if (team == null) {
            return;
        }
        teams.put(team.getId(), team);
        if (team.isMyTeam()) {
            pendingTeamIds.remove(team.getId());
        }
    }

    private void putMember(TeamMember member) {
        if (member == null) {
            return;
        }
        // The team's member map is created on its first member.
        Map<String, TeamMember> map = members.get(member.getTid());
        if (map == null) {
            map = new ConcurrentHashMap<String, TeamMember>();
            members.put(member.getTid(), map);
        }
        map.put(member.getAccount(), member);
    }

    private void replaceMembers(String teamId, List<TeamMember> list) {
        // A fresh map is filled and swapped in with one put, so readers see either the old member
        // set or the complete new one; null entries in the list are skipped.
        Map<String, TeamMember> map = new ConcurrentHashMap<String, TeamMember>();
        if (list != null) {
            for (TeamMember member : list) {
                if (member != null) {
                    map.put(member.getAccount(), member);
                }
            }
        }
        members.put(teamId, map);
    }
}
