/*
 * Stand-in for the app's company server (the "c=" command server): the commands that the main
 * screen and the recent sessions sync after login. Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Commands: 429 the account's sessions set on top, 430 set one on top, 431 cancel one, 437 set
 * several, 453 cancel several.
 * <p>
 * A session on top is kept per account under its typeValue (the contact or team id) with the
 * type, the client that set it and its timetag, as the client sent them.
 */
public final class SyncCommands {

    private final Map<String, Map<String, JSONObject>> tops = new HashMap<String, Map<String, JSONObject>>();

    synchronized JSONObject handle(int cmd, String uid, JSONObject req) {
        if (uid == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 429: return topList(uid);
            case 430: return setTop(uid, req, true);
            case 431: return setTop(uid, req, false);
            case 437: return setTops(uid, req, true);
            case 453: return setTops(uid, req, false);
            default: return ServerState.error(402);
        }
    }

    /** Whether the account has the session (contact or team id) on top. */
    public synchronized boolean isTop(String uid, String sessionId) {
        return topsOf(uid).containsKey(sessionId);
    }

    private Map<String, JSONObject> topsOf(String uid) {
        Map<String, JSONObject> m = tops.get(uid);
        if (m == null) {
            m = new LinkedHashMap<String, JSONObject>();
            tops.put(uid, m);
        }
        return m;
    }

    // 429: the sessions on top, each as the client set it
    private JSONObject topList(String uid) {
        JSONArray list = new JSONArray();
        for (JSONObject info : topsOf(uid).values()) {
            list.add(info.clone());
        }
        return ok(list);
    }

    // 430 / 431: one session on top or off it
    private JSONObject setTop(String uid, JSONObject info, boolean top) {
        if (isEmpty(info.getString("typeValue"))) {
            return ServerState.error(404);
        }
        apply(uid, info, top);
        return ok(null);
    }

    // 437 / 453: several sessions on top or off it
    private JSONObject setTops(String uid, JSONObject req, boolean top) {
        JSONArray list = req.getJSONArray("topList");
        if (list == null) {
            return ServerState.error(404);
        }
        for (int i = 0; i < list.size(); i++) {
            if (isEmpty(list.getJSONObject(i).getString("typeValue"))) {
                return ServerState.error(300);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            apply(uid, list.getJSONObject(i), top);
        }
        return ok(null);
    }

    private void apply(String uid, JSONObject info, boolean top) {
        String id = info.getString("typeValue");
        if (!top) {
            topsOf(uid).remove(id);
            return;
        }
        JSONObject kept = new JSONObject();
        kept.put("client", info.getIntValue("client"));
        kept.put("operate", 1);
        kept.put("type", info.getIntValue("type"));
        kept.put("typeValue", id);
        String timetag = info.getString("timetag");
        kept.put("timetag", isEmpty(timetag) ? String.valueOf(System.currentTimeMillis()) : timetag);
        kept.put("userId", uid);
        topsOf(uid).remove(id);
        topsOf(uid).put(id, kept);
    }

    private static JSONObject ok(Object result) {
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("msg", "");
        if (result != null) {
            reply.put("result", result);
        }
        return reply;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
