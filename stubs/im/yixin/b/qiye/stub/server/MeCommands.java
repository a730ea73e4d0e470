/*
 * Stand-in for the app's company server: the commands of the me and settings screens (403 change
 * password, 406 check the password, 418 mobile visibility, 457/458 work status, 560 feedback, 600
 * version check, with the published package served for download, 980 e-learning sign-in). Not part
 * of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.MessageDigest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static im.yixin.b.qiye.stub.server.ServerState.ok;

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
    private byte[] pack;

    /** Where the published package is downloaded from (GET). */
    public static final String PACK_PATH = "/pack/";

    /** Serves the published package. */
    static HttpHandler packHandler() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                synchronized (AppServer.state().meCommands) {
                    body = AppServer.state().meCommands.pack;
                }
                try {
                    if (body == null || !"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                        AppServer.send(exchange, 404, null, new byte[0]);
                        return;
                    }
                    AppServer.send(exchange, 200, "application/vnd.android.package-archive", body);
                } finally {
                    exchange.close();
                }
            }
        };
    }

    private static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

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
            case 980: return elearningSign(me, req);
            default: return ServerState.error(402);
        }
    }

    /**
     * Publishes a new version for the version check (the app server's release console); its
     * package is served at PACK_PATH.
     */
    public synchronized void publishVersion(long versionCode, String version, byte[] pack, boolean enforce) {
        this.pack = pack;
        latestVersion = new JSONObject();
        latestVersion.put("versionCode", String.valueOf(versionCode));
        latestVersion.put("version", version);
        latestVersion.put("packUrl", WorkCommands.origin() + PACK_PATH + version + ".apk");
        latestVersion.put("size", pack.length);
        latestVersion.put("md5", md5(pack));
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

    private final Map<String, List<Long>> courses = new HashMap<String, List<Long>>();

    /** Opens a course schedule for sign-in (the e-learning system shows its code as a QR code). */
    public synchronized void openCourse(String courseScheduleCode) {
        courses.put(courseScheduleCode, new ArrayList<Long>());
    }

    /** Who signed in to the course schedule, or null when there is no such schedule. */
    public synchronized List<Long> signedIn(String courseScheduleCode) {
        List<Long> l = courses.get(courseScheduleCode);
        return l == null ? null : new ArrayList<Long>(l);
    }

    private JSONObject elearningSign(ServerState.User me, JSONObject req) {
        String code = req.getString("courseScheduleCode");
        if (code == null || code.length() == 0) {
            return ServerState.error(404);
        }
        List<Long> signed = courses.get(code);
        if (signed == null) {
            return ServerState.error(302);
        }
        if (!signed.contains(me.uid)) {
            signed.add(me.uid);
        }
        return ok(null);
    }

}
