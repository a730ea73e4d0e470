/*
 * Stand-in for the app's company server: the contact commands of the profile card (frequent
 * contacts, remark names). Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static im.yixin.b.qiye.stub.server.ServerState.ok;

/**
 * Each account's own marks on colleagues, keyed by the colleague's guid, each stamped with the
 * server clock so list queries return what changed after the request's lastUpdateTime.
 * <p>
 * Commands: 440 set or clear frequent contacts (state 1 sets, 2 clears; guids comma-separated),
 * 441 frequent contact changes, 447 set a remark name, 448 remark changes; the checks before a team
 * grows: 700 create a team of count members, 702 add count members, 703 add count admins (405 past
 * the company's limits).
 */
final class ContactCommands {

    /** The company's limits on a team's members and admins. */
    static final int MAX_TEAM_MEMBERS = 200;
    static final int MAX_TEAM_ADMINS = 10;

    private final ServerState state;
    /** account uid -> guid -> {guid, state, updateTime} */
    private final Map<String, Map<String, JSONObject>> frequent = new HashMap<String, Map<String, JSONObject>>();
    /** account uid -> guid -> {guid, remark, updateTime} */
    private final Map<String, Map<String, JSONObject>> remarks = new HashMap<String, Map<String, JSONObject>>();

    ContactCommands(ServerState state) {
        this.state = state;
    }

    synchronized JSONObject handle(int cmd, String uid, JSONObject req) {
        if (uid == null || state.findUser(uid) == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 440: return setFrequent(uid, req);
            case 441: return changes(frequent, uid, req);
            case 447: return setRemark(uid, req);
            case 448: return changes(remarks, uid, req);
            case 700: case 702: return checkCount(req, MAX_TEAM_MEMBERS, "群成员人数超过上限");
            case 703: return checkCount(req, MAX_TEAM_ADMINS, "群管理员人数超过上限");
            default: return ServerState.error(402);
        }
    }

    private JSONObject setFrequent(String uid, JSONObject req) {
        String guids = req.getString("guids");
        int s = req.getIntValue("state");
        if (guids == null || guids.trim().length() == 0) {
            return ServerState.error(404);
        }
        if (s != 1 && s != 2) {
            return ServerState.error(300);
        }
        JSONArray items = new JSONArray();
        for (String guid : guids.split(",")) {
            guid = guid.trim();
            if (guid.length() == 0) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("guid", guid);
            item.put("state", s);
            item.put("updateTime", state.now());
            of(frequent, uid).put(guid, item);
            items.add(item);
        }
        return ok(items);
    }

    private JSONObject setRemark(String uid, JSONObject req) {
        String guid = req.getString("guid");
        if (guid == null || guid.length() == 0) {
            return ServerState.error(404);
        }
        String remark = req.getString("remark");
        JSONObject item = new JSONObject();
        item.put("guid", guid);
        item.put("remark", remark == null ? "" : remark);
        item.put("updateTime", state.now());
        of(remarks, uid).put(guid, item);
        return ok(item);
    }

    private static JSONObject checkCount(JSONObject req, int max, String tooMany) {
        if (!req.containsKey("count")) {
            return ServerState.error(404);
        }
        int count = req.getIntValue("count");
        if (count <= 0) {
            return ServerState.error(300);
        }
        if (count > max) {
            JSONObject reply = new JSONObject();
            reply.put("code", 405);
            reply.put("msg", tooMany);
            return reply;
        }
        return ok(new JSONObject());
    }

    private JSONObject changes(Map<String, Map<String, JSONObject>> marks, String uid, JSONObject req) {
        long since = req.getLongValue("lastUpdateTime");
        JSONArray items = new JSONArray();
        for (JSONObject item : of(marks, uid).values()) {
            if (item.getLongValue("updateTime") > since) {
                items.add(item);
            }
        }
        return ok(items);
    }

    private static Map<String, JSONObject> of(Map<String, Map<String, JSONObject>> marks, String uid) {
        Map<String, JSONObject> m = marks.get(uid);
        if (m == null) {
            m = new LinkedHashMap<String, JSONObject>();
            marks.put(uid, m);
        }
        return m;
    }

}
