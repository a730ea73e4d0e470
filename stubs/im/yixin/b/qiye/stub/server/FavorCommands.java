/*
 * Stand-in for the app's company server: its favorites commands (432 fetch changes, 434 delete,
 * 438 add). Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Each account's favorites, keyed by the favored message's uuid. A favor keeps the fields the app
 * sends (type, source, fromUid, fromGid, msgUUID, msgTime, content, createTime, ...), gets a
 * server id and the state 1 (online), 2 once deleted; updateTime is the server clock of its last
 * change, so a fetch with a timetag returns what changed since.
 */
public final class FavorCommands extends AccountItems {

    static final int STATE_NORMAL = 1;
    static final int STATE_DELETED = 2;

    public synchronized JSONObject handle(int cmd, String uid, JSONObject req) {
        if (uid == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 432: return fetch(uid, req);
            case 434: return delete(uid, req);
            case 438: return add(uid, req);
            default: return ServerState.error(402);
        }
    }

    // 438: the body is the array of favors; each is stored (again) as online and returned
    private JSONObject add(String uid, JSONObject req) {
        JSONArray list = req.getJSONArray("list");
        if (list == null) {
            return ServerState.error(404);
        }
        Map<String, JSONObject> mine = mine(uid);
        JSONArray stored = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject f = list.getJSONObject(i);
            String uuid = f.getString("msgUUID");
            if (uuid == null || uuid.length() == 0) {
                return ServerState.error(300);
            }
            JSONObject old = mine.get(uuid);
            JSONObject fav = (JSONObject) f.clone();
            fav.put("id", old != null ? old.getLongValue("id") : nextId++);
            fav.put("userId", Long.parseLong(uid));
            fav.put("state", STATE_NORMAL);
            fav.put("updateTime", tick());
            mine.put(uuid, fav);
            stored.add(fav);
        }
        return ServerState.ok(stored);
    }

    // 434: marks the favors with these ids deleted; answers the ids it deleted
    private JSONObject delete(String uid, JSONObject req) {
        JSONArray ids = req.getJSONArray("ids");
        if (ids == null) {
            return ServerState.error(404);
        }
        java.util.Set<Long> wanted = new java.util.HashSet<Long>();
        for (int i = 0; i < ids.size(); i++) {
            wanted.add(ids.getLong(i));
        }
        JSONArray deleted = new JSONArray();
        for (JSONObject fav : mine(uid).values()) {
            if (fav.getIntValue("state") == STATE_NORMAL && wanted.contains(fav.getLong("id"))) {
                fav.put("state", STATE_DELETED);
                fav.put("updateTime", tick());
                deleted.add(fav.getLong("id"));
            }
        }
        return ServerState.ok(deleted);
    }

    // 432: the favors changed after the timetag (deleted ones with state 2) and the latest tag
    private JSONObject fetch(String uid, JSONObject req) {
        long since = req.getLongValue("timetag");
        long latest = since;
        JSONArray changed = new JSONArray();
        for (JSONObject fav : mine(uid).values()) {
            long t = fav.getLongValue("updateTime");
            if (t > since) {
                changed.add(fav);
                latest = Math.max(latest, t);
            }
        }
        JSONObject r = new JSONObject();
        r.put("timetag", latest);
        r.put("favors", changed);
        return ServerState.ok(r);
    }
}
