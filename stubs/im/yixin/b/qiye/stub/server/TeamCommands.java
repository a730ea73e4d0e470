/*
 * Stand-in for the app's company server: the team QR codes (the code's link, its reset, and the
 * signed GET of the link by a scanning colleague). Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.server.NimServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Each team has one live join code; its link is {@link #PATH}?qrcodeType=join&code=... on this
 * server. Commands: 704 the team's code link (made on first ask, the asker is its inviter), 705 a
 * new code for the team (the old link stops working).
 */
public final class TeamCommands {
    static final String PATH = "/teamqr";

    /** code -> {tid, uid of the inviter} */
    private final Map<String, JSONObject> codes = new HashMap<String, JSONObject>();
    /** tid -> its live code */
    private final Map<String, String> live = new HashMap<String, String>();

    JSONObject handle(int cmd, String uid, JSONObject req) {
        switch (cmd) {
            case 704: return codeUrl(uid, req.getString("tid"));
            case 705: return reset(uid, req.getString("tid"));
            default: return ServerState.error(402);
        }
    }

    private synchronized JSONObject codeUrl(String uid, String tid) {
        if (tid == null || NimServer.teams().team(tid) == null) {
            return ServerState.error(302);
        }
        JSONObject r = new JSONObject();
        r.put("codeUrl", joinLink(tid, uid));
        return ok(r);
    }

    /** The link of the team's live code (made now with the inviter when it has none), as its QR code shows it. */
    public synchronized String joinLink(String tid, String inviter) {
        String code = live.get(tid);
        if (code == null) {
            code = newCode(inviter, tid);
        }
        String api = AppServer.url();
        return api.substring(0, api.length() - AppServer.PATH.length()) + PATH + "?qrcodeType=join&code=" + code;
    }

    private synchronized JSONObject reset(String uid, String tid) {
        if (tid == null || NimServer.teams().team(tid) == null) {
            return ServerState.error(302);
        }
        codes.remove(live.get(tid));
        newCode(uid, tid);
        return ok(null);
    }

    private String newCode(String uid, String tid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        JSONObject c = new JSONObject();
        c.put("tid", tid);
        c.put("uid", uid);
        codes.put(code, c);
        live.put(tid, code);
        return code;
    }

    /** The scanned code's team for the account: 302 for a dead code, 450 when already a member. */
    private synchronized JSONObject scanned(String code, String uid) {
        JSONObject c = code == null ? null : codes.get(code);
        Team team = c == null ? null : NimServer.teams().team(c.getString("tid"));
        if (team == null) {
            return ServerState.error(302);
        }
        JSONObject r = new JSONObject();
        r.put("tid", team.getId());
        r.put("userId", c.getString("uid"));
        r.put("tname", team.getName());
        r.put("size", NimServer.teams().members(team.getId()).size());
        JSONObject reply = ok(r);
        if (NimServer.teams().member(team.getId(), uid) != null) {
            reply.put("code", 450);
        }
        return reply;
    }

    /**
     * Answers the signed GET of a code's link, as the web login link's: uid is the Base64 of the
     * account, signature the MD5 of the company's app key, timestamp and uid; the reply is
     * encrypted with the key from the app key and the request's unique.
     */
    static HttpHandler qrHandler() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
                    String unique = q.get("unique");
                    String uid64 = q.get("uid");
                    ServerState st = AppServer.state();
                    if (!"GET".equalsIgnoreCase(exchange.getRequestMethod()) || unique == null || uid64 == null) {
                        send(exchange, 403, "");
                        return;
                    }
                    String key = st.getAppKey();
                    ServerState.User user = st.findUser(ServerCrypto.base64Text(uid64));
                    JSONObject reply;
                    if (user == null || !md5(key + q.get("timestamp") + uid64).equals(q.get("signature"))) {
                        reply = ServerState.error(403);
                    } else {
                        reply = st.teamCommands.scanned(q.get("code"), String.valueOf(user.uid));
                    }
                    send(exchange, 200, ServerCrypto.encrypt(ServerCrypto.requestKey(key, unique), reply.toJSONString()));
                } catch (Exception e) {
                    send(exchange, 500, "");
                } finally {
                    exchange.close();
                }
            }
        };
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) {
            return m;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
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
}
