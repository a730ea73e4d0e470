/*
 * Stand-in for the app's company server (the "c=" command server): the commands that the main
 * screen and the recent sessions sync after login. Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.netease.nimlib.server.NimServer;
import com.sun.net.httpserver.HttpHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Commands: 429 the account's sessions set on top, 430 set one on top, 431 cancel one, 437 set
 * several, 453 cancel several; 900 the hosts of the company's own web pages (this server), whose
 * links the app signs; 408 confirm a web login, 407 cancel it.
 * <p>
 * A web login: the web page asks for a login code ({@link #newWebLogin}) and shows its QR text, a
 * link to {@link #QR_PATH} on this server. The app scans it and opens the link with a signed GET
 * (unique, uid, timestamp, signature), which marks the code scanned by that account; 408 from the
 * account then logs the web client in (it shows as another client online), 407 drops the code.
 * <p>
 * A session on top is kept per account under its typeValue (the contact or team id) with the
 * type, the client that set it and its timetag, as the client sent them.
 */
public final class SyncCommands {

    public static final String QR_PATH = "/qrlogin";

    /** Web login codes: qrcodeType, state (waiting, scanned, confirmed, cancelled) and the account. */
    private final Map<String, JSONObject> webLogins = new LinkedHashMap<String, JSONObject>();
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
            case 900: return webList();
            case 408: return confirmWebLogin(uid, req);
            case 407: return cancelWebLogin(uid, req);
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
        return ServerState.ok(list);
    }

    // 430 / 431: one session on top or off it
    private JSONObject setTop(String uid, JSONObject info, boolean top) {
        if (isEmpty(info.getString("typeValue"))) {
            return ServerState.error(404);
        }
        apply(uid, info, top);
        return ServerState.ok(null);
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
        return ServerState.ok(null);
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

    // 900: the company's own web pages are served from this server's host
    private JSONObject webList() {
        JSONArray alist = new JSONArray();
        alist.add(java.net.URI.create(AppServer.url()).getHost());
        JSONObject r = new JSONObject();
        r.put("alist", alist);
        r.put("blist", new JSONArray());
        return ServerState.ok(r);
    }

    /** The web page asks for a login code of the type; answers the QR text it shows. */
    public synchronized String newWebLogin(String qrcodeType) {
        String code = java.util.UUID.randomUUID().toString().replace("-", "");
        JSONObject w = new JSONObject();
        w.put("qrcodeType", qrcodeType);
        w.put("state", "waiting");
        webLogins.put(code, w);
        String api = AppServer.url();
        return api.substring(0, api.length() - AppServer.PATH.length()) + QR_PATH + "?qrcodeType=" + qrcodeType
                + "&code=" + code;
    }

    /** The code's state: waiting, scanned, confirmed or cancelled; null for an unknown code. */
    public synchronized String webLoginState(String code) {
        JSONObject w = webLogins.get(code);
        return w == null ? null : w.getString("state");
    }

    /** The web page gave up on the code (it expired or was closed). */
    public synchronized void expireWebLogin(String code) {
        webLogins.remove(code);
    }

    /** The account opened the code's link: the code is its to confirm. */
    private synchronized JSONObject scanned(String code, String uid) {
        JSONObject w = webLogins.get(code);
        if (w == null || !"waiting".equals(w.getString("state"))) {
            return ServerState.error(302);
        }
        w.put("state", "scanned");
        w.put("uid", uid);
        return ServerState.ok(null);
    }

    // 408: the account confirms the web login it scanned
    private JSONObject confirmWebLogin(String uid, JSONObject req) {
        JSONObject w = scannedBy(uid, req.getString("qrcodeType"));
        if (w == null) {
            return ServerState.error(302);
        }
        w.put("state", "confirmed");
        NimServer.deliverOtherClient("login".equals(w.getString("qrcodeType")) ? 16 : 4);
        return ServerState.ok(null);
    }

    // 407: the account declines the web login it scanned
    private JSONObject cancelWebLogin(String uid, JSONObject req) {
        JSONObject w = scannedBy(uid, req.getString("qrcodeType"));
        if (w == null) {
            return ServerState.error(302);
        }
        w.put("state", "cancelled");
        return ServerState.ok(null);
    }

    private JSONObject scannedBy(String uid, String qrcodeType) {
        JSONObject found = null;
        for (JSONObject w : webLogins.values()) {
            if ("scanned".equals(w.getString("state")) && uid.equals(w.getString("uid"))
                    && (qrcodeType == null || qrcodeType.equals(w.getString("qrcodeType")))) {
                found = w;
            }
        }
        return found;
    }

    /** The signed GET of a login code's link marks the code scanned by the account. */
    static HttpHandler qrHandler() {
        return AppServer.codeLinkHandler(new AppServer.CodeLink() {
            @Override
            public JSONObject scanned(ServerState st, String code, String uid) {
                return st.syncCommands.scanned(code, uid);
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
