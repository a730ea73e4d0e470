/*
 * Stand-in for the app's company server: the bookkeeping its per-account collections share
 * (favorites, stickers). Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each account's items in the order they were stored, a counter for the server ids and a clock
 * that never gives the same time twice (the updateTime of a change).
 */
abstract class AccountItems {

    private final Map<String, Map<String, JSONObject>> items = new LinkedHashMap<String, Map<String, JSONObject>>();
    long nextId = 1;
    private long clock;

    /** The account's items, as the tests see them. */
    public synchronized List<JSONObject> of(String uid) {
        return new ArrayList<JSONObject>(mine(uid).values());
    }

    Map<String, JSONObject> mine(String uid) {
        Map<String, JSONObject> m = items.get(uid);
        if (m == null) {
            m = new LinkedHashMap<String, JSONObject>();
            items.put(uid, m);
        }
        return m;
    }

    long tick() {
        long now = System.currentTimeMillis();
        clock = now > clock ? now : clock + 1;
        return clock;
    }
}
