// Stands in for the NetEase IM SDK (NIM): one account's local store (messages, recent sessions, teams,
// members, settings) in an SQLite file under the SDK storage dir.
package com.netease.nimlib.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NimStore {
    final String account;
    private final SQLiteDatabase db;

    public static NimStore open(String account, String root) {
        return new NimStore(account, root);
    }

    NimStore(String account, String root) {
        this.account = account;
        File dir = new File(root, account);
        dir.mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "msg.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS msg (uuid TEXT PRIMARY KEY, session_id TEXT, session_type INTEGER,"
                + " msg_type INTEGER, from_account TEXT, time INTEGER, content TEXT, data TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS msg_session ON msg (session_id, session_type, time)");
        db.execSQL("CREATE TABLE IF NOT EXISTS recent (contact_id TEXT, session_type INTEGER, data TEXT,"
                + " PRIMARY KEY (contact_id, session_type))");
        db.execSQL("CREATE TABLE IF NOT EXISTS team (id TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS member (tid TEXT, account TEXT, data TEXT, PRIMARY KEY (tid, account))");
        db.execSQL("CREATE TABLE IF NOT EXISTS kv (k TEXT PRIMARY KEY, v TEXT)");
    }

    public synchronized void close() {
        db.close();
    }

    // ---- messages ----

    public synchronized void saveMessage(IMMessage m) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", m.getUuid());
        cv.put("session_id", m.getSessionId());
        cv.put("session_type", m.getSessionType() == null ? 0 : m.getSessionType().getValue());
        cv.put("msg_type", m.getMsgType().getValue());
        cv.put("from_account", m.getFromAccount());
        cv.put("time", m.getTime());
        cv.put("content", m.getContent());
        cv.put("data", encode(m));
        db.insertWithOnConflict("msg", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteMessage(String uuid) {
        db.delete("msg", "uuid = ?", new String[]{uuid});
    }

    public synchronized void deleteSession(String sessionId, SessionTypeEnum type) {
        db.delete("msg", "session_id = ? AND session_type = ?", new String[]{sessionId, String.valueOf(type.getValue())});
    }

    public synchronized List<IMMessage> queryMessages(String where, String[] args, String order, int limit) {
        List<IMMessage> list = new ArrayList<>();
        Cursor c = db.query("msg", new String[]{"data"}, where, args, null, null, order,
                limit > 0 ? String.valueOf(limit) : null);
        try {
            while (c.moveToNext()) {
                list.add(decode(c.getString(0)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public IMMessage message(String uuid) {
        List<IMMessage> list = queryMessages("uuid = ?", new String[]{uuid}, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public IMMessage lastMessage(String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = queryMessages("session_id = ? AND session_type = ?",
                new String[]{sessionId, String.valueOf(type.getValue())}, "time DESC", 1);
        return list.isEmpty() ? null : list.get(0);
    }

    static String encode(IMMessage m) {
        JSONObject j = new JSONObject();
        j.put("uuid", m.getUuid());
        j.put("sid", m.getSessionId());
        j.put("stype", m.getSessionType() == null ? 0 : m.getSessionType().getValue());
        j.put("mtype", m.getMsgType().getValue());
        j.put("from", m.getFromAccount());
        j.put("direct", m.getDirect().getValue());
        j.put("status", m.getStatus().getValue());
        j.put("astatus", m.getAttachStatus().getValue());
        j.put("time", m.getTime());
        j.put("content", m.getContent());
        if (m.getAttachment() != null) {
            j.put("attach", m.getAttachment().toJson(false));
        }
        j.put("rext", m.getRemoteExtension());
        j.put("lext", m.getLocalExtension());
        if (m.getConfig() != null) {
            j.put("config", JSON.toJSON(m.getConfig()));
        }
        j.put("push", m.getPushContent());
        j.put("payload", m.getPushPayload());
        return j.toJSONString();
    }

    /** A stored extension as the SDK hands maps out: HashMap and ArrayList all the way down. */
    static HashMap<String, Object> plain(Map<String, Object> json) {
        if (json == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : json.entrySet()) {
            map.put(e.getKey(), plainValue(e.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Object plainValue(Object value) {
        if (value instanceof Map) {
            return plain((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) value) {
                list.add(plainValue(o));
            }
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static IMMessage decode(String data) {
        JSONObject j = JSON.parseObject(data);
        MsgTypeEnum type = MsgTypeEnum.typeOfValue(j.getIntValue("mtype"));
        IMMessage m = new IMMessage(j.getString("uuid"), j.getString("sid"),
                SessionTypeEnum.typeOfValue(j.getIntValue("stype")), type, j.getLongValue("time"));
        m.setFromAccount(j.getString("from"));
        m.setDirect(MsgDirectionEnum.typeOfValue(j.getIntValue("direct")));
        m.setStatus(MsgStatusEnum.typeOfValue(j.getIntValue("status")));
        m.setAttachStatus(AttachStatusEnum.typeOfValue(j.getIntValue("astatus")));
        m.setContent(j.getString("content"));
        m.setAttachment(parseAttachment(type, j.getString("attach")));
        if (j.containsKey("rext")) {
            m.setRemoteExtension(plain(j.getJSONObject("rext")));
        }
        if (j.containsKey("lext")) {
            m.setLocalExtension(plain(j.getJSONObject("lext")));
        }
        if (j.containsKey("config")) {
            m.setConfig(j.getJSONObject("config").toJavaObject(CustomMessageConfig.class));
        }
        m.setPushContent(j.getString("push"));
        if (j.containsKey("payload")) {
            m.setPushPayload(plain(j.getJSONObject("payload")));
        }
        return m;
    }

    /** Rebuilds an attachment from its JSON; custom ones go through the parser the app registered. */
    @SuppressWarnings("unchecked")
    public static MsgAttachment parseAttachment(MsgTypeEnum type, String json) {
        if (json == null) {
            return null;
        }
        FileAttachment file = null;
        switch (type) {
            case custom:
                return NimCore.attachmentParser == null ? null : NimCore.attachmentParser.parse(json);
            case image:
                file = new ImageAttachment();
                break;
            case audio:
                file = new AudioAttachment();
                break;
            case video:
                file = new VideoAttachment();
                break;
            case file:
                file = new FileAttachment();
                break;
            case avchat:
                return AVChatAttachment.fromJson(json);
            case notification: {
                JSONObject j = JSON.parseObject(json);
                NotificationType nt = NotificationType.typeOfValue(j.getIntValue("id"));
                if (j.containsKey("ids")) {
                    return new MemberChangeAttachment(nt, j.getJSONArray("ids").toJavaList(String.class),
                            (Map<String, Object>) j.getJSONObject("ext"));
                }
                return new NotificationAttachment(nt);
            }
            default:
                return null;
        }
        file.fromJson(json);
        return file;
    }

    // ---- recent contacts ----

    public synchronized List<RecentContact> recents() {
        List<RecentContact> list = new ArrayList<>();
        Cursor c = db.query("recent", new String[]{"contact_id", "session_type", "data"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                RecentContact r = decodeRecent(c.getString(0), SessionTypeEnum.typeOfValue(c.getInt(1)), c.getString(2));
                if (r != null) {
                    list.add(r);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized RecentContact recent(String contactId, SessionTypeEnum type) {
        Cursor c = db.query("recent", new String[]{"data"}, "contact_id = ? AND session_type = ?",
                new String[]{contactId, String.valueOf(type.getValue())}, null, null, null);
        try {
            return c.moveToNext() ? decodeRecent(contactId, type, c.getString(0)) : null;
        } finally {
            c.close();
        }
    }

    @SuppressWarnings("unchecked")
    private RecentContact decodeRecent(String contactId, SessionTypeEnum type, String data) {
        JSONObject j = JSON.parseObject(data);
        RecentContact r = new RecentContact(contactId, type);
        IMMessage last = j.containsKey("uuid") ? message(j.getString("uuid")) : null;
        if (last == null) {
            last = lastMessage(contactId, type);
        }
        if (last != null) {
            r.setLastMessage(last);
        }
        r.setUnreadCount(j.getIntValue("unread"));
        r.setTag(j.getLongValue("tag"));
        if (j.containsKey("ext")) {
            r.setExtension(plain(j.getJSONObject("ext")));
        }
        return r;
    }

    public synchronized void saveRecent(RecentContact r) {
        JSONObject j = new JSONObject();
        j.put("uuid", r.getRecentMessageId());
        j.put("unread", r.getUnreadCount());
        j.put("tag", r.getTag());
        j.put("ext", r.getExtension());
        ContentValues cv = new ContentValues();
        cv.put("contact_id", r.getContactId());
        cv.put("session_type", r.getSessionType().getValue());
        cv.put("data", j.toJSONString());
        db.insertWithOnConflict("recent", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteRecent(String contactId, SessionTypeEnum type) {
        db.delete("recent", "contact_id = ? AND session_type = ?", new String[]{contactId, String.valueOf(type.getValue())});
    }

    // ---- teams ----

    public synchronized void saveTeam(Team t) {
        ContentValues cv = new ContentValues();
        cv.put("id", t.getId());
        cv.put("data", JSON.toJSONString(t));
        db.insertWithOnConflict("team", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<Team> teams(String id) {
        List<Team> list = new ArrayList<>();
        Cursor c = id == null ? db.query("team", new String[]{"data"}, null, null, null, null, null)
                : db.query("team", new String[]{"data"}, "id = ?", new String[]{id}, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(JSON.parseObject(c.getString(0), Team.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public Team team(String id) {
        List<Team> list = teams(id);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void saveMember(TeamMember m) {
        ContentValues cv = new ContentValues();
        cv.put("tid", m.getTid());
        cv.put("account", m.getAccount());
        cv.put("data", JSON.toJSONString(m));
        db.insertWithOnConflict("member", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteMember(String tid, String account) {
        db.delete("member", "tid = ? AND account = ?", new String[]{tid, account});
    }

    public synchronized void deleteTeam(String tid) {
        db.delete("team", "id = ?", new String[]{tid});
        db.delete("member", "tid = ?", new String[]{tid});
    }

    public synchronized List<TeamMember> members(String tid) {
        List<TeamMember> list = new ArrayList<>();
        Cursor c = db.query("member", new String[]{"data"}, "tid = ?", new String[]{tid}, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(JSON.parseObject(c.getString(0), TeamMember.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public TeamMember member(String tid, String account) {
        for (TeamMember m : members(tid)) {
            if (m.getAccount().equals(account)) {
                return m;
            }
        }
        return null;
    }

    // ---- settings ----

    public synchronized String get(String key) {
        Cursor c = db.query("kv", new String[]{"v"}, "k = ?", new String[]{key}, null, null, null);
        try {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public synchronized void put(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("k", key);
        cv.put("v", value);
        db.insertWithOnConflict("kv", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
