/*
 * Stand-in for the app's company server: the team SNS (work circle) feeds (521 the feed list, 522
 * one feed, 529 the unread counts). Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static im.yixin.b.qiye.stub.server.ServerState.ok;

/**
 * The company's feeds, kept newest last; a feed has id, uid (its writer), content and time. A
 * user has read the feeds up to the newest one shown when the user last loaded the top of the list.
 */
public final class SnsCommands {

    private final List<JSONObject> feeds = new ArrayList<JSONObject>();
    private long nextId = 1;
    private final Map<Long, Long> readUpTo = new HashMap<Long, Long>();

    synchronized JSONObject handle(int cmd, ServerState.User me, JSONObject req) {
        if (me == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 521: return feedList(me, req);
            case 522: return feed(req);
            case 529: return count(me, req);
            default: return ServerState.error(402);
        }
    }

    /** Posts a feed as the user (what a colleague's client does); returns its id. */
    public synchronized long postFeed(ServerState.User writer, String content) {
        JSONObject feed = new JSONObject();
        long id = nextId++;
        feed.put("id", id);
        feed.put("uid", writer.uid);
        feed.put("content", content);
        feed.put("time", System.currentTimeMillis());
        feeds.add(feed);
        return id;
    }

    /** Removes a feed (its writer deleted it). */
    public synchronized void deleteFeed(long id) {
        feeds.remove(find(id));
    }

    private JSONObject find(long id) {
        for (JSONObject f : feeds) {
            if (f.getLongValue("id") == id) {
                return f;
            }
        }
        return null;
    }

    /** Newest first, at most limit, only those older than time when time is given. */
    private JSONObject feedList(ServerState.User me, JSONObject req) {
        int limit = req.getIntValue("limit");
        Long time = req.getLong("time");
        if (time == null) {
            readUpTo.put(me.uid, nextId - 1);
        }
        JSONArray page = new JSONArray();
        for (int i = feeds.size() - 1; i >= 0 && (limit <= 0 || page.size() < limit); i--) {
            JSONObject f = feeds.get(i);
            if (time == null || f.getLongValue("time") < time) {
                page.add(f);
            }
        }
        return ok(page);
    }

    /**
     * Others' feeds the user hasn't read: their number, and the newest of them up to feedNum when
     * new feeds are asked for. The server keeps no comments or likes, so no messages to the user.
     */
    private JSONObject count(ServerState.User me, JSONObject req) {
        Long read = readUpTo.get(me.uid);
        int feedNum = req.getBooleanValue("newFeed") ? req.getIntValue("feedNum") : 0;
        JSONArray unread = new JSONArray();
        int newFeed = 0;
        for (int i = feeds.size() - 1; i >= 0; i--) {
            JSONObject f = feeds.get(i);
            if (f.getLongValue("id") > (read == null ? 0 : read) && f.getLongValue("uid") != me.uid) {
                if (unread.size() < feedNum) {
                    unread.add(f);
                }
                newFeed++;
            }
        }
        JSONObject r = new JSONObject();
        r.put("newFeed", newFeed);
        r.put("related", 0);
        r.put("feeds", unread);
        return ok(r);
    }

    /** The feed, or 1404 when it was deleted (or never was). */
    private JSONObject feed(JSONObject req) {
        Long id = req.getLong("feedId");
        if (id == null) {
            return ServerState.error(404);
        }
        JSONObject f = find(id);
        return f == null ? ServerState.error(1404) : ok(f);
    }

}
