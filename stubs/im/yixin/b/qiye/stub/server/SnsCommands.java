/*
 * Stand-in for the app's company server: the team SNS (work circle) feeds (521 the feed list, 522
 * one feed). Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static im.yixin.b.qiye.stub.server.ServerState.ok;

/**
 * The company's feeds, kept newest last; a feed has id, uid (its writer), content and time.
 */
public final class SnsCommands {

    private final List<JSONObject> feeds = new ArrayList<JSONObject>();
    private long nextId = 1;

    synchronized JSONObject handle(int cmd, ServerState.User me, JSONObject req) {
        if (me == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 521: return feedList(req);
            case 522: return feed(req);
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
    private JSONObject feedList(JSONObject req) {
        int limit = req.getIntValue("limit");
        Long time = req.getLong("time");
        JSONArray page = new JSONArray();
        for (int i = feeds.size() - 1; i >= 0 && (limit <= 0 || page.size() < limit); i--) {
            JSONObject f = feeds.get(i);
            if (time == null || f.getLongValue("time") < time) {
                page.add(f);
            }
        }
        return ok(page);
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
