/*
 * Stand-in for the app's company server: the team QR codes (the code's link, its reset, and the
 * signed GET of the link by a scanning colleague). Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.server.NimServer;
import com.sun.net.httpserver.HttpHandler;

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
        return ServerState.ok(r);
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
        return ServerState.ok(null);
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
        JSONObject reply = ServerState.ok(r);
        if (NimServer.teams().member(team.getId(), uid) != null) {
            reply.put("code", 450);
        }
        return reply;
    }

    /** The signed GET of a code's link answers the code's team for the account (see {@link #scanned}). */
    static HttpHandler qrHandler() {
        return AppServer.codeLinkHandler(new AppServer.CodeLink() {
            @Override
            public JSONObject scanned(ServerState st, String code, String uid) {
                return st.teamCommands.scanned(code, uid);
            }
        });
    }
}
