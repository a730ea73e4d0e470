/*
 * Stand-in for the app's company server: its sticker-collection commands (421 collect, 422
 * delete, 423 move to the front, 424 list). Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each account's collected stickers, by server id. A sticker has id (decimal text), name,
 * category, url, md5, suffix, width, height, createTime and updateTime; the most recently
 * updated come first, so moving stickers to the front gives them a new updateTime.
 */
public final class StickerCommands extends AccountItems {

    public synchronized JSONObject handle(int cmd, String uid, JSONObject req) {
        if (uid == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 421: return add(uid, req);
            case 422: return delete(uid, req);
            case 423: return move(uid, req);
            case 424: return list(uid);
            default: return ServerState.error(402);
        }
    }

    // 421: info is the text {"data":{name,category,url,md5,ext,w,h}}; a url already collected
    // gives the same sticker again
    private JSONObject add(String uid, JSONObject req) {
        String info = req.getString("info");
        JSONObject data;
        try {
            data = info == null ? null : JSON.parseObject(info).getJSONObject("data");
        } catch (Exception e) {
            data = null;
        }
        if (data == null || data.getString("url") == null || data.getString("url").length() == 0) {
            return ServerState.error(404);
        }
        Map<String, JSONObject> mine = mine(uid);
        JSONObject sticker = null;
        for (JSONObject s : mine.values()) {
            if (data.getString("url").equals(s.getString("url"))) {
                sticker = s;
            }
        }
        long now = tick();
        if (sticker == null) {
            sticker = new JSONObject();
            sticker.put("id", String.valueOf(nextId++));
            sticker.put("name", data.getString("name"));
            sticker.put("category", data.getString("category"));
            sticker.put("url", data.getString("url"));
            sticker.put("md5", data.getString("md5"));
            sticker.put("suffix", data.getString("ext"));
            sticker.put("width", data.getIntValue("w"));
            sticker.put("height", data.getIntValue("h"));
            sticker.put("createTime", now);
            mine.put(sticker.getString("id"), sticker);
        }
        sticker.put("updateTime", now);
        JSONObject r = new JSONObject();
        r.put("sticker", sticker);
        return ServerState.ok(r);
    }

    // 422: removes the stickers with these ids; answers the ids removed
    private JSONObject delete(String uid, JSONObject req) {
        JSONArray ids = req.getJSONArray("ids");
        if (ids == null || ids.isEmpty()) {
            return ServerState.error(404);
        }
        JSONArray removed = new JSONArray();
        Map<String, JSONObject> mine = mine(uid);
        for (int i = 0; i < ids.size(); i++) {
            if (mine.remove(String.valueOf(ids.getLongValue(i))) != null) {
                removed.add(ids.getLongValue(i));
            }
        }
        JSONObject r = new JSONObject();
        r.put("list", removed);
        return ServerState.ok(r);
    }

    // 423: the stickers with these ids move to the front, in the given order
    private JSONObject move(String uid, JSONObject req) {
        JSONArray ids = req.getJSONArray("ids");
        if (ids == null || ids.isEmpty()) {
            return ServerState.error(404);
        }
        Map<String, JSONObject> mine = mine(uid);
        for (int i = 0; i < ids.size(); i++) {
            String id = String.valueOf(ids.getLongValue(i));
            if (!mine.containsKey(id)) {
                return ServerState.error(302);
            }
        }
        JSONArray moved = new JSONArray();
        long latest = 0;
        // the first id ends up first: the last one is stamped first
        for (int i = ids.size() - 1; i >= 0; i--) {
            JSONObject s = mine.get(String.valueOf(ids.getLongValue(i)));
            latest = tick();
            s.put("updateTime", latest);
            moved.add(0, s);
        }
        JSONObject r = new JSONObject();
        r.put("timetag", latest);
        r.put("list", moved);
        return ServerState.ok(r);
    }

    // 424: the whole collection, most recently updated first
    private JSONObject list(String uid) {
        List<JSONObject> all = new ArrayList<JSONObject>(mine(uid).values());
        java.util.Collections.sort(all, new java.util.Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("updateTime"), a.getLongValue("updateTime"));
            }
        });
        JSONObject r = new JSONObject();
        r.put("timetag", tick());
        r.put("list", new JSONArray(new ArrayList<Object>(all)));
        return ServerState.ok(r);
    }
}
