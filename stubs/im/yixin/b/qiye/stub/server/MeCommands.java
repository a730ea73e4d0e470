/*
 * Stand-in for the app's company server: the commands of the me and settings screens (403 change
 * password, 406 check the password, 418 mobile visibility, 457/458 work status, 560 feedback, 600
 * version check). Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passwords arrive DES-encrypted with the request key of the app secret and the request's unique.
 * Work statuses and feedbacks are kept per account; the version check compares the client's
 * version code with the latest published version (none until one is published).
 */
public final class MeCommands {

    private final ServerState state;
    private final Map<Long, JSONObject> workStatus = new HashMap<Long, JSONObject>();
    private final Map<Long, List<JSONObject>> feedbacks = new HashMap<Long, List<JSONObject>>();
    private JSONObject latestVersion;

    MeCommands(ServerState state) {
        this.state = state;
    }

    synchronized JSONObject handle(int cmd, ServerState.User me, JSONObject req, String unique) {
        if (me == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 403: return updatePassword(me, req, unique);
            case 406: return checkPassword(me, req, unique);
            case 418: return mobileVisible(me, req);
            case 457: return fetchWorkStatus(req);
            case 458: return setWorkStatus(me, req);
            case 560: return feedback(me, req);
            case 600: return upgrade(req);
            default: return ServerState.error(402);
        }
    }

    /** Publishes a new version for the version check (the app server's release console). */
    public synchronized void publishVersion(long versionCode, String version, String packUrl, boolean enforce) {
        latestVersion = new JSONObject();
        latestVersion.put("versionCode", String.valueOf(versionCode));
        latestVersion.put("version", version);
        latestVersion.put("packUrl", packUrl);
        latestVersion.put("enforce", enforce ? 1 : 2);
        latestVersion.put("title", "新版本 " + version);
        latestVersion.put("content", "更新内容");
    }

    /** The feedbacks an account sent. */
    public synchronized List<JSONObject> feedbacksOf(long uid) {
        List<JSONObject> l = feedbacks.get(uid);
        return l == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(l);
    }

    private String decryptPassword(String encrypted, String unique) {
        if (encrypted == null) {
            return null;
        }
        try {
            return ServerCrypto.decrypt(ServerCrypto.requestKey(state.getAppSecret(), unique), encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject updatePassword(ServerState.User me, JSONObject req, String unique) {
        String oldPw = decryptPassword(req.getString("oldPw"), unique);
        String newPw = decryptPassword(req.getString("newPw"), unique);
        if (oldPw == null || newPw == null || newPw.length() == 0) {
            return ServerState.error(404);
        }
        if (!oldPw.equals(me.password)) {
            return ServerState.error(403);
        }
        me.password = newPw;
        JSONObject r = new JSONObject();
        r.put("key2", state.getAppKey());
        return ok(r);
    }

    private JSONObject checkPassword(ServerState.User me, JSONObject req, String unique) {
        String pw = decryptPassword(req.getString("password"), unique);
        if (pw == null) {
            return ServerState.error(404);
        }
        return pw.equals(me.password) ? ok(null) : ServerState.error(403);
    }

    private JSONObject mobileVisible(ServerState.User me, JSONObject req) {
        if (!req.containsKey("isVisible")) {
            return ServerState.error(404);
        }
        me.isMobileVisible = req.getIntValue("isVisible");
        me.timetag = state.now();
        return ok(null);
    }

    private JSONObject fetchWorkStatus(JSONObject req) {
        long uid = req.getLongValue("userId");
        if (state.findUser(String.valueOf(uid)) == null) {
            return ServerState.error(302);
        }
        JSONObject status = workStatus.get(uid);
        if (status == null) {
            status = new JSONObject();
            status.put("id", 0);
            status.put("text", "");
        }
        JSONObject r = new JSONObject();
        r.put("status", status);
        r.put("canChange", true);
        return ok(r);
    }

    private JSONObject setWorkStatus(ServerState.User me, JSONObject req) {
        if (!req.containsKey("id")) {
            return ServerState.error(404);
        }
        JSONObject status = new JSONObject();
        status.put("id", req.getIntValue("id"));
        status.put("text", req.getString("text"));
        workStatus.put(me.uid, status);
        return ok(null);
    }

    /** The work status the account set, or null. */
    public synchronized JSONObject workStatusOf(long uid) {
        return workStatus.get(uid);
    }

    private JSONObject feedback(ServerState.User me, JSONObject req) {
        String content = req.getString("feedContent");
        if (content == null || content.trim().length() == 0) {
            return ServerState.error(404);
        }
        List<JSONObject> l = feedbacks.get(me.uid);
        if (l == null) {
            l = new ArrayList<JSONObject>();
            feedbacks.put(me.uid, l);
        }
        l.add(req);
        return ok(null);
    }

    private JSONObject upgrade(JSONObject req) {
        long client = req.getLongValue("versionCode");
        JSONObject r = new JSONObject();
        if (latestVersion != null && Long.parseLong(latestVersion.getString("versionCode")) > client) {
            r.putAll(latestVersion);
            r.put("existUpdate", 1);
        } else {
            r.put("existUpdate", 0);
        }
        return ok(r);
    }

    static JSONObject ok(Object result) {
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("msg", "");
        if (result != null) {
            reply.put("result", result);
        }
        return reply;
    }
}
