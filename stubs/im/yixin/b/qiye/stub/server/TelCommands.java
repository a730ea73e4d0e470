/*
 * Stand-in for the app's company server: the telephone meeting commands (550-569, 611) and the
 * meeting pushes it sends through the IM server's custom notifications. Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Booked meetings (a start time, two hours long, cancellable) and immediate meetings (members
 * dialled by the phone system). An immediate meeting is 1 waiting for the phone system to connect
 * it, 2 under way, 3 ended; a member is 0 being called, 1 connected, 2 hung up, 3 not reached,
 * 4 muted, -1 removed. A booked meeting shows 1 not started, 2 under way, 3 finished, 4 cancelled.
 * Pushes (7024 member state, 7025 ended, 7026 connected, 7027 members added, 7028 all muted) go
 * to the logged-in client when it is a member.
 */
public final class TelCommands {

    private static final long BOOK_DURATION = 2 * 60 * 60 * 1000L;
    private static final String SYSTEM_ACCOUNT = "0";

    /** A booked meeting. */
    static final class Booked {
        long id;
        long owner;
        String theme;
        long startTime;
        boolean cancelled;
        String confid;
        String emceepwd;
    }

    /** An immediate meeting. */
    static final class Now {
        long nowId;
        long owner;
        String theme;
        long gid;
        long createTime;
        long lastCreateTime;
        long startTime;
        long callId;
        int state;
        int allMute;
        String confid;
        String emceepwd;
        final List<JSONObject> members = new ArrayList<JSONObject>();
        final List<JSONObject> calls = new ArrayList<JSONObject>();
    }

    private final ServerState state;
    private final Map<Long, Booked> booked = new LinkedHashMap<Long, Booked>();
    private final Map<Long, Now> nows = new LinkedHashMap<Long, Now>();
    private long nextId = 1;

    TelCommands(ServerState state) {
        this.state = state;
    }

    synchronized JSONObject handle(int cmd, ServerState.User me, JSONObject req) {
        if (me == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 550: return config(me);
            case 551: return conferenceList(me);
            case 552: return history(me, req);
            case 553: return book(me, req);
            case 555: case 561: return detail(me, req);
            case 556: return cancel(me, req);
            case 562: return my(me);
            case 563: return nowList(me, req);
            case 564: return createNow(me, req);
            case 565: return recreateNow(me, req);
            case 566: return nowInfo(me, req);
            case 567: return addMembers(me, req);
            case 568: return setMember(me, req);
            case 569: return endNow(me, req);
            case 611: return allMute(me, req);
            default: return ServerState.error(402);
        }
    }

    // ---- booked meetings

    private JSONObject config(ServerState.User me) {
        JSONObject r = new JSONObject();
        r.put("showAd", 0);
        r.put("hasHistory", hasBookedHistory(me) ? 1 : 0);
        r.put("freeEndTime", 0);
        r.put("remainingMinutesUrl", "about:blank");
        r.put("helpPage", "about:blank");
        return ServerState.ok(r);
    }

    private boolean hasBookedHistory(ServerState.User me) {
        long now = System.currentTimeMillis();
        for (Booked b : booked.values()) {
            if (b.owner == me.uid && showState(b, now) >= 3) {
                return true;
            }
        }
        return false;
    }

    private static int showState(Booked b, long now) {
        if (b.cancelled) {
            return 4;
        }
        if (now < b.startTime) {
            return 1;
        }
        return now < b.startTime + BOOK_DURATION ? 2 : 3;
    }

    private JSONObject json(Booked b) {
        long now = System.currentTimeMillis();
        JSONObject o = new JSONObject();
        o.put("id", b.id);
        o.put("serialId", b.id);
        o.put("theme", b.theme);
        o.put("startTime", b.startTime);
        o.put("endTime", b.startTime + BOOK_DURATION);
        o.put("duration", (int) (BOOK_DURATION / 60000));
        o.put("confid", b.confid);
        o.put("emceepwd", b.emceepwd);
        o.put("onlineNum", 0);
        o.put("showState", showState(b, now));
        o.put("currentTime", now);
        return o;
    }

    // the booked meetings still to come or under way, soonest first
    private JSONObject conferenceList(ServerState.User me) {
        long now = System.currentTimeMillis();
        List<Booked> mine = new ArrayList<Booked>();
        for (Booked b : booked.values()) {
            int s = showState(b, now);
            if (b.owner == me.uid && (s == 1 || s == 2)) {
                mine.add(b);
            }
        }
        java.util.Collections.sort(mine, new java.util.Comparator<Booked>() {
            @Override
            public int compare(Booked a, Booked b) {
                return a.startTime < b.startTime ? -1 : a.startTime == b.startTime ? 0 : 1;
            }
        });
        JSONArray list = new JSONArray();
        for (Booked b : mine) {
            list.add(json(b));
        }
        return ServerState.ok(list);
    }

    // finished or cancelled booked meetings ending before time (0: all), latest first
    private JSONObject history(ServerState.User me, JSONObject req) {
        long before = req.getLongValue("time");
        int size = req.getIntValue("pageSize");
        long now = System.currentTimeMillis();
        List<Booked> mine = new ArrayList<Booked>();
        for (Booked b : booked.values()) {
            if (b.owner == me.uid && showState(b, now) >= 3 && (before <= 0 || b.startTime + BOOK_DURATION < before)) {
                mine.add(b);
            }
        }
        java.util.Collections.sort(mine, new java.util.Comparator<Booked>() {
            @Override
            public int compare(Booked a, Booked b) {
                return a.startTime > b.startTime ? -1 : a.startTime == b.startTime ? 0 : 1;
            }
        });
        JSONArray list = new JSONArray();
        for (int i = 0; i < mine.size() && (size <= 0 || i < size); i++) {
            list.add(json(mine.get(i)));
        }
        JSONObject r = new JSONObject();
        r.put("list", list);
        r.put("more", size > 0 && mine.size() > size ? 1 : 0);
        return ServerState.ok(r);
    }

    private JSONObject book(ServerState.User me, JSONObject req) {
        String theme = req.getString("theme");
        long start = req.getLongValue("startTime");
        if (theme == null || theme.trim().length() == 0 || start <= 0) {
            return ServerState.error(404);
        }
        if (start + BOOK_DURATION < System.currentTimeMillis()) {
            return ServerState.error(300);
        }
        Booked b = new Booked();
        b.id = nextId++;
        b.owner = me.uid;
        b.theme = theme.trim();
        b.startTime = start;
        b.confid = String.valueOf(80000000 + b.id);
        b.emceepwd = String.valueOf(100000 + (b.id * 7919) % 900000);
        booked.put(b.id, b);
        return ServerState.ok(json(b));
    }

    private JSONObject detail(ServerState.User me, JSONObject req) {
        Booked b = booked.get(req.getLongValue("id"));
        if (b == null || b.owner != me.uid) {
            return ServerState.error(302);
        }
        return ServerState.ok(json(b));
    }

    private JSONObject cancel(ServerState.User me, JSONObject req) {
        Booked b = booked.get(req.getLongValue("id"));
        if (b == null || b.owner != me.uid) {
            return ServerState.error(302);
        }
        if (showState(b, System.currentTimeMillis()) != 1) {
            return ServerState.error(300);
        }
        b.cancelled = true;
        return ServerState.ok(json(b));
    }

    /** A booked meeting as the tests see it. */
    public synchronized JSONObject bookedOf(long uid, String theme) {
        for (Booked b : booked.values()) {
            if (b.owner == uid && b.theme.equals(theme)) {
                return json(b);
            }
        }
        return null;
    }

    /** The booked meeting's start time has come (the tests' clock): it is under way from now on. */
    public synchronized void reachStart(long id) {
        Booked b = booked.get(id);
        if (b != null) {
            b.startTime = System.currentTimeMillis();
        }
    }

    // ---- immediate meetings

    /**
     * The phone system forgets every immediate meeting: each test starts with none (the IM
     * server's teams, whose ids the meetings name, start anew with each test's app too).
     */
    public synchronized void clearNows() {
        nows.clear();
    }

    private Now runningOf(long uid) {
        for (Now n : nows.values()) {
            if (n.state != 3 && memberOf(n, uid) != null) {
                return n;
            }
        }
        return null;
    }

    private static JSONObject memberOf(Now n, long uid) {
        for (JSONObject m : n.members) {
            if (m.getLongValue("uid") == uid && m.getIntValue("state") != -1) {
                return m;
            }
        }
        return null;
    }

    private JSONObject my(ServerState.User me) {
        Now running = runningOf(me.uid);
        boolean history = false;
        for (Now n : nows.values()) {
            history |= memberOf(n, me.uid) != null;
        }
        JSONObject r = new JSONObject();
        r.put("hasHistory", history ? 1 : 0);
        r.put("rm", 1000);
        r.put("nowId", running == null ? 0 : running.nowId);
        r.put("helpPage", "about:blank");
        r.put("remainingMinutesUrl", "about:blank");
        return ServerState.ok(r);
    }

    private static JSONObject item(Now n) {
        JSONObject o = new JSONObject();
        o.put("nowId", n.nowId);
        o.put("theme", n.theme);
        o.put("callId", n.callId);
        o.put("members", activeMembers(n).size());
        o.put("lastCallId", n.callId);
        o.put("lastCreateTime", n.lastCreateTime);
        o.put("state", n.state);
        return o;
    }

    private static List<JSONObject> activeMembers(Now n) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject m : n.members) {
            if (m.getIntValue("state") != -1) {
                l.add(m);
            }
        }
        return l;
    }

    // the user's meetings (of one team when gid is set), latest first, before lastCreateTime
    private JSONObject nowList(ServerState.User me, JSONObject req) {
        long gid = req.getLongValue("gid");
        long before = req.getLongValue("lastCreateTime");
        int limit = req.getIntValue("limit");
        List<Now> mine = new ArrayList<Now>();
        for (Now n : nows.values()) {
            if ((gid == 0 ? memberOf(n, me.uid) != null : n.gid == gid)
                    && (before <= 0 || n.lastCreateTime < before)) {
                mine.add(n);
            }
        }
        java.util.Collections.sort(mine, new java.util.Comparator<Now>() {
            @Override
            public int compare(Now a, Now b) {
                return a.lastCreateTime > b.lastCreateTime ? -1 : a.lastCreateTime == b.lastCreateTime ? 0 : 1;
            }
        });
        JSONArray list = new JSONArray();
        for (int i = 0; i < mine.size() && (limit <= 0 || i < limit); i++) {
            list.add(item(mine.get(i)));
        }
        JSONObject r = new JSONObject();
        r.put("list", list);
        r.put("hasMore", limit > 0 && mine.size() > limit ? 1 : 0);
        return ServerState.ok(r);
    }

    private JSONObject created(Now n) {
        JSONObject r = new JSONObject();
        r.put("nowId", n.nowId);
        r.put("theme", n.theme);
        r.put("members", activeMembers(n).size());
        r.put("startTime", n.startTime);
        r.put("callId", n.callId);
        r.put("confid", n.confid);
        r.put("emceepwd", n.emceepwd);
        r.put("rm", 1000);
        return r;
    }

    private JSONObject createNow(ServerState.User me, JSONObject req) {
        String theme = req.getString("theme");
        JSONArray members = req.getJSONArray("members");
        if (theme == null || theme.trim().length() == 0 || members == null || members.isEmpty()) {
            return ServerState.error(404);
        }
        if (runningOf(me.uid) != null) {
            return ServerState.error(300);
        }
        Now n = new Now();
        n.nowId = nextId++;
        n.owner = me.uid;
        n.theme = theme.trim();
        n.gid = req.getLongValue("gid");
        n.createTime = state.now();
        n.confid = String.valueOf(90000000 + n.nowId);
        n.emceepwd = String.valueOf(100000 + (n.nowId * 7919) % 900000);
        for (int i = 0; i < members.size(); i++) {
            addMember(n, members.getJSONObject(i));
        }
        if (memberOf(n, me.uid) == null) {
            JSONObject self = new JSONObject();
            self.put("uid", me.uid);
            self.put("name", me.name);
            self.put("phone", me.mobile);
            addMember(n, self);
        }
        newCall(n);
        nows.put(n.nowId, n);
        return ServerState.ok(created(n));
    }

    private void addMember(Now n, JSONObject c) {
        JSONObject m = new JSONObject();
        m.put("uid", c.getLongValue("uid"));
        m.put("guid", c.getLongValue("guid"));
        m.put("name", c.getString("name"));
        m.put("phone", c.getString("phone"));
        m.put("privacyFlag", c.getIntValue("privacyFlag"));
        m.put("memberId", nextId++);
        m.put("state", 0);
        n.members.add(m);
    }

    // a new round of calls: everyone is called again
    private void newCall(Now n) {
        n.callId = nextId++;
        n.state = 1;
        n.lastCreateTime = state.now();
        for (JSONObject m : n.members) {
            if (m.getIntValue("state") != -1) {
                m.put("state", 0);
            }
        }
        JSONObject call = new JSONObject();
        call.put("id", n.callId);
        call.put("startTime", n.lastCreateTime);
        n.calls.add(0, call);
    }

    private Now mineNow(ServerState.User me, JSONObject req) {
        Now n = nows.get(req.getLongValue("nowId"));
        return n == null || memberOf(n, me.uid) == null ? null : n;
    }

    private JSONObject recreateNow(ServerState.User me, JSONObject req) {
        Now n = mineNow(me, req);
        if (n == null) {
            return ServerState.error(302);
        }
        Now running = runningOf(me.uid);
        if (running != null && running != n) {
            return ServerState.error(300);
        }
        newCall(n);
        return ServerState.ok(created(n));
    }

    private JSONObject nowInfo(ServerState.User me, JSONObject req) {
        Now n = mineNow(me, req);
        if (n == null) {
            return ServerState.error(302);
        }
        JSONObject r = new JSONObject();
        r.put("nowId", n.nowId);
        r.put("theme", n.theme);
        r.put("startTime", n.startTime);
        r.put("callId", n.callId);
        r.put("state", n.state);
        r.put("memberList", activeMembers(n));
        r.put("callList", n.calls);
        r.put("moreCallList", 0);
        r.put("allMute", n.allMute);
        r.put("gid", n.gid);
        r.put("ms", 0);
        r.put("createTime", n.createTime);
        r.put("confid", n.confid);
        r.put("emceepwd", n.emceepwd);
        return ServerState.ok(r);
    }

    private JSONObject addMembers(ServerState.User me, JSONObject req) {
        Now n = mineNow(me, req);
        JSONArray members = req.getJSONArray("members");
        if (n == null || n.state == 3) {
            return ServerState.error(302);
        }
        if (members == null || members.isEmpty()) {
            return ServerState.error(404);
        }
        int from = n.members.size();
        for (int i = 0; i < members.size(); i++) {
            if (memberOf(n, members.getJSONObject(i).getLongValue("uid")) == null) {
                addMember(n, members.getJSONObject(i));
            }
        }
        List<JSONObject> added = new ArrayList<JSONObject>(n.members.subList(from, n.members.size()));
        JSONObject data = new JSONObject();
        data.put("nowId", n.nowId);
        data.put("callId", n.callId);
        data.put("addMembers", added);
        push(n, 7027, data);
        JSONObject r = new JSONObject();
        r.put("nowId", n.nowId);
        r.put("callId", n.callId);
        r.put("memberList", added);
        return ServerState.ok(r);
    }

    private JSONObject findMember(Now n, long memberId) {
        for (JSONObject m : n.members) {
            if (m.getLongValue("memberId") == memberId) {
                return m;
            }
        }
        return null;
    }

    // one member: call again, mute (voice 1) or unmute (voice 0 on a muted member), remove, or SMS
    private JSONObject setMember(ServerState.User me, JSONObject req) {
        Now n = mineNow(me, req);
        if (n == null || n.state == 3) {
            return ServerState.error(302);
        }
        JSONObject m = findMember(n, req.getLongValue("memberId"));
        if (m == null || m.getIntValue("state") == -1) {
            return ServerState.error(302);
        }
        int old = m.getIntValue("state");
        int now = old;
        if (req.getIntValue("kick") == 1) {
            now = -1;
        } else if (req.getIntValue("call") == 1) {
            now = 0;
        } else if (req.getIntValue("voice") == 1 && old == 1) {
            now = 4;
        } else if (req.containsKey("voice") && req.getIntValue("voice") == 0 && old == 4
                && req.getIntValue("sms") == 0) {
            now = 1;
        }
        if (now != old) {
            m.put("state", now);
            pushMemberState(n, m, old);
        }
        return ServerState.ok(new JSONObject());
    }

    private void pushMemberState(Now n, JSONObject m, int old) {
        JSONObject data = new JSONObject();
        data.put("nowId", n.nowId);
        data.put("callId", n.callId);
        data.put("memberId", m.getLongValue("memberId"));
        data.put("state", m.getIntValue("state"));
        data.put("oldState", old);
        data.put("ms", 0);
        push(n, 7024, data);
    }

    private JSONObject endNow(ServerState.User me, JSONObject req) {
        Now n = mineNow(me, req);
        if (n == null) {
            return ServerState.error(302);
        }
        if (n.owner != me.uid) {
            return ServerState.error(403);
        }
        n.state = 3;
        JSONObject data = new JSONObject();
        data.put("nowId", n.nowId);
        data.put("callId", n.callId);
        data.put("reason", 0);
        push(n, 7025, data);
        return ServerState.ok(item(n));
    }

    private JSONObject allMute(ServerState.User me, JSONObject req) {
        Now n = mineNow(me, req);
        if (n == null || n.state == 3) {
            return ServerState.error(302);
        }
        n.allMute = req.getIntValue("mute") == 1 ? 1 : 0;
        for (JSONObject m : n.members) {
            int s = m.getIntValue("state");
            if (m.getLongValue("uid") != n.owner && (s == 1 || s == 4)) {
                m.put("state", n.allMute == 1 ? 4 : 1);
            }
        }
        JSONObject data = new JSONObject();
        data.put("nowId", n.nowId);
        data.put("callId", n.callId);
        data.put("allMute", n.allMute);
        data.put("action", n.allMute);
        data.put("actionResult", 0);
        data.put("members", activeMembers(n));
        data.put("ms", 0);
        push(n, 7028, data);
        return ServerState.ok(new JSONObject());
    }

    /**
     * The phone system has reached the members of the meeting's current call: the meeting is under
     * way and the members are connected (7026 to the client).
     */
    public synchronized void connect(long nowId) {
        Now n = nows.get(nowId);
        if (n == null || n.state == 3) {
            return;
        }
        n.state = 2;
        n.startTime = System.currentTimeMillis();
        for (JSONObject m : n.members) {
            if (m.getIntValue("state") == 0) {
                m.put("state", 1);
            }
        }
        JSONObject data = new JSONObject();
        data.put("nowId", n.nowId);
        data.put("callId", n.callId);
        data.put("state", n.state);
        data.put("ms", 0);
        push(n, 7026, data);
    }

    /** The meeting the user is in, as the tests see it, or null. */
    public synchronized JSONObject runningMeetingOf(long uid) {
        Now n = runningOf(uid);
        if (n == null) {
            return null;
        }
        JSONObject o = item(n);
        o.put("memberList", activeMembers(n));
        o.put("allMute", n.allMute);
        return o;
    }

    // a meeting push to the logged-in client, when it takes part
    private void push(Now n, int cmd, JSONObject data) {
        String account = NimCore.account;
        if (account == null) {
            return;
        }
        long uid;
        try {
            uid = Long.parseLong(account);
        } catch (NumberFormatException e) {
            return;
        }
        if (memberOfAny(n, uid)) {
            JSONObject content = new JSONObject();
            content.put("cmd", cmd);
            content.put("appKey", state.getAppKey());
            content.put("timetag", String.valueOf(state.now()));
            content.put("data", data);
            NimServer.deliverCustomNotification(SYSTEM_ACCOUNT, account, SessionTypeEnum.P2P,
                    content.toJSONString());
        }
    }

    private static boolean memberOfAny(Now n, long uid) {
        for (JSONObject m : n.members) {
            if (m.getLongValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }
}
