/*
 * Stand-in for the team cloud disk's metadata service, reached through the app server's commands
 * 570-586. Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static im.yixin.b.qiye.stub.server.ServerState.ok;

/**
 * Each team (group) has a root directory and entries below it. An entry has fileId, groupId,
 * parentId (0 for the root), name, dir, size, version, createTime, modifyTime, lastUpdateTime
 * (server clock of its last change), childrenNum, directoryNum, creator, modifier, lastUpdater,
 * deleted and transmitId (the stored content of a file). Names are unique among a directory's
 * live entries.
 * <p>
 * A failure is answered with the cloud-disk error code as the reply's code and the error object
 * {"error", "message", "name"} as its result.
 * <p>
 * Commands: 570 create, 571 update (rename, move, new content), 572 delete, 573 one entry, 576
 * all entries, 578 roots of teams, 581 preview ticket, 582 start an upload, 583 uploaded range,
 * 584 team root, 585 changes by page, 586 quota.
 */
public final class CloudDiskCommands {

    static final int ENTRY_NOT_EXIST = 20101;
    static final int INVALID_PARAMETER = 20107;
    static final int DUPLICATE_FILE_NAME = 20108;
    static final int ALREADY_UPDATED = 20113;
    static final long QUOTA = 10L * 1024 * 1024 * 1024;

    private final Map<Long, JSONObject> entries = new LinkedHashMap<Long, JSONObject>();
    /** Upload transmit ids and the size announced for each. */
    private final Map<String, Long> uploads = new LinkedHashMap<String, Long>();
    private final CloudStorage storage;
    private long nextId = 1;
    private long clock;

    CloudDiskCommands(CloudStorage storage) {
        this.storage = storage;
    }

    public synchronized JSONObject handle(int cmd, String uid, JSONObject req) {
        if (uid == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 570: return create(uid, req);
            case 571: return update(uid, req);
            case 572: return delete(uid, req);
            case 573: return getFile(req);
            case 576: return ok(allOf(null));
            case 578: return listRoots(uid, req);
            case 581: return ticket(req);
            case 582: return startUpload(req);
            case 583: return uploadedRange(req);
            case 584: return meta(root(req.getString("groupId"), req.getString("creator")));
            case 585: return syncByPage(req);
            case 586: return org();
            default: return ServerState.error(402);
        }
    }

    /** The live entries of a team, as the tests see them. */
    public synchronized List<JSONObject> of(String groupId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject e : entries.values()) {
            if (groupId.equals(e.getString("groupId")) && !e.getBooleanValue("deleted")) {
                list.add((JSONObject) e.clone());
            }
        }
        return list;
    }

    /** The stored content of a live file of the team, or null. */
    synchronized String transmitIdOf(String groupId, long fileId) {
        JSONObject e = live(fileId);
        return e == null || groupId == null || !groupId.equals(e.getString("groupId")) ? null : e.getString("transmitId");
    }

    private long tick() {
        long now = System.currentTimeMillis();
        clock = now > clock ? now : clock + 1;
        return clock;
    }

    private JSONObject root(String groupId, String creator) {
        for (JSONObject e : entries.values()) {
            if (groupId.equals(e.getString("groupId")) && e.getLongValue("parentId") == 0) {
                return e;
            }
        }
        JSONObject r = newEntry(groupId, 0, "/", true, creator);
        return r;
    }

    private JSONObject newEntry(String groupId, long parentId, String name, boolean dir, String creator) {
        long now = tick();
        JSONObject e = new JSONObject();
        e.put("fileId", nextId++);
        e.put("groupId", groupId);
        e.put("parentId", parentId);
        e.put("name", name);
        e.put("dir", dir);
        e.put("size", 0L);
        e.put("version", 1);
        e.put("createTime", now);
        e.put("modifyTime", now);
        e.put("lastUpdateTime", now);
        e.put("childrenNum", 0L);
        e.put("directoryNum", 0L);
        e.put("creator", creator);
        e.put("modifier", creator);
        e.put("lastUpdater", creator);
        e.put("domain", 0);
        e.put("commentNum", 0);
        e.put("deleted", false);
        entries.put(e.getLong("fileId"), e);
        return e;
    }

    private JSONObject live(long fileId) {
        JSONObject e = entries.get(fileId);
        return e == null || e.getBooleanValue("deleted") ? null : e;
    }

    private JSONObject sameName(long parentId, String name, long except) {
        for (JSONObject e : entries.values()) {
            if (!e.getBooleanValue("deleted") && e.getLongValue("parentId") == parentId
                    && e.getLongValue("fileId") != except && name.equalsIgnoreCase(e.getString("name"))) {
                return e;
            }
        }
        return null;
    }

    /** Recounts the directory's children and stamps it and its ancestors as changed. */
    private void touch(long dirId, long now) {
        JSONObject dir = entries.get(dirId);
        if (dir == null) {
            return;
        }
        long children = 0;
        long dirs = 0;
        for (JSONObject e : entries.values()) {
            if (!e.getBooleanValue("deleted") && e.getLongValue("parentId") == dirId) {
                children++;
                if (e.getBooleanValue("dir")) {
                    dirs++;
                }
            }
        }
        dir.put("childrenNum", children);
        dir.put("directoryNum", dirs);
        dir.put("lastUpdateTime", now);
        touch(dir.getLongValue("parentId"), now);
    }

    // 570: a new folder, or a new file whose content was uploaded under transmitId
    private JSONObject create(String uid, JSONObject req) {
        String groupId = req.getString("groupId");
        String name = req.getString("name");
        long parentId = req.getLongValue("parentId");
        JSONObject parent = live(parentId);
        if (groupId == null || name == null || name.trim().length() == 0 || parent == null
                || !parent.getBooleanValue("dir") || !groupId.equals(parent.getString("groupId"))) {
            return fail(parent == null ? ENTRY_NOT_EXIST : INVALID_PARAMETER, name);
        }
        boolean dir = req.getBooleanValue("dir");
        String transmitId = req.getString("transmitId");
        if (!dir && (transmitId == null || !storage.has(transmitId))) {
            return fail(INVALID_PARAMETER, name);
        }
        JSONObject same = sameName(parentId, name, -1);
        if (same != null) {
            if (!req.getBooleanValue("overwrite") || same.getBooleanValue("dir") || dir) {
                return fail(DUPLICATE_FILE_NAME, name);
            }
            same.put("deleted", true);
            same.put("lastUpdateTime", tick());
        }
        JSONObject e = newEntry(groupId, parentId, name, dir, uid);
        if (!dir) {
            e.put("transmitId", transmitId);
            e.put("size", storage.size(transmitId));
            uploads.remove(transmitId);
        }
        touch(parentId, e.getLongValue("lastUpdateTime"));
        return meta(e);
    }

    // 571: rename, move (new parentId), or new content (transmitId) of an entry
    private JSONObject update(String uid, JSONObject req) {
        JSONObject e = live(req.getLongValue("fileId"));
        if (e == null) {
            return fail(ENTRY_NOT_EXIST, req.getString("name"));
        }
        String name = req.getString("name") == null ? e.getString("name") : req.getString("name");
        long oldParent = e.getLongValue("parentId");
        long parentId = req.getLongValue("parentId") == 0 ? oldParent : req.getLongValue("parentId");
        JSONObject parent = live(parentId);
        if (name.trim().length() == 0 || parent == null || !parent.getBooleanValue("dir")) {
            return fail(parent == null ? ENTRY_NOT_EXIST : INVALID_PARAMETER, name);
        }
        for (JSONObject p = parent; p != null; p = entries.get(p.getLongValue("parentId"))) {
            if (p.getLongValue("fileId") == e.getLongValue("fileId")) {
                // a folder can't go into itself
                return fail(INVALID_PARAMETER, name);
            }
        }
        JSONObject same = sameName(parentId, name, e.getLongValue("fileId"));
        if (same != null) {
            if (!req.getBooleanValue("overwrite") || same.getBooleanValue("dir")) {
                return fail(DUPLICATE_FILE_NAME, name);
            }
            same.put("deleted", true);
        }
        long now = tick();
        e.put("name", name);
        e.put("parentId", parentId);
        String transmitId = req.getString("transmitId");
        if (transmitId != null && storage.has(transmitId)) {
            e.put("transmitId", transmitId);
            e.put("size", storage.size(transmitId));
            e.put("version", e.getIntValue("version") + 1);
        }
        e.put("modifyTime", now);
        e.put("lastUpdateTime", now);
        e.put("modifier", uid);
        e.put("lastUpdater", uid);
        touch(parentId, now);
        if (oldParent != parentId) {
            touch(oldParent, now);
        }
        return meta(e);
    }

    // 572: deletes an entry (and what is below it); refused when it changed after lastUpdateTime
    private JSONObject delete(String uid, JSONObject req) {
        JSONObject e = live(req.getLongValue("fileId"));
        if (e == null) {
            return fail(ENTRY_NOT_EXIST, null);
        }
        if (e.getLongValue("parentId") == 0) {
            return fail(INVALID_PARAMETER, e.getString("name"));
        }
        long seen = req.getLongValue("lastUpdateTime");
        if (seen != 0 && seen < e.getLongValue("lastUpdateTime")) {
            return fail(ALREADY_UPDATED, e.getString("name"));
        }
        long now = tick();
        markDeleted(e, uid, now);
        touch(e.getLongValue("parentId"), now);
        return meta(e);
    }

    private void markDeleted(JSONObject e, String uid, long now) {
        e.put("deleted", true);
        e.put("lastUpdateTime", now);
        e.put("lastUpdater", uid);
        for (JSONObject c : new ArrayList<JSONObject>(entries.values())) {
            if (!c.getBooleanValue("deleted") && c.getLongValue("parentId") == e.getLongValue("fileId")) {
                markDeleted(c, uid, now);
            }
        }
    }

    // 573: one entry
    private JSONObject getFile(JSONObject req) {
        JSONObject e = live(req.getLongValue("fileId"));
        return e == null ? fail(ENTRY_NOT_EXIST, null) : meta(e);
    }

    // 578: the root directories of the listed teams, created on first ask
    private JSONObject listRoots(String uid, JSONObject req) {
        String groups = req.getString("groups");
        if (groups == null || groups.length() == 0) {
            return fail(INVALID_PARAMETER, null);
        }
        JSONArray roots = new JSONArray();
        for (String g : groups.split(",")) {
            if (g.trim().length() > 0) {
                roots.add(root(g.trim(), uid).clone());
            }
        }
        return ok(roots);
    }

    private JSONArray allOf(String groupId) {
        JSONArray list = new JSONArray();
        for (JSONObject e : entries.values()) {
            if (groupId == null || groupId.equals(e.getString("groupId"))) {
                list.add(e.clone());
            }
        }
        return list;
    }

    // 585: the team's entries changed after (lastUpdateTime, lastEntryId), oldest first
    private JSONObject syncByPage(JSONObject req) {
        String groupId = req.getString("groupId");
        if (groupId == null) {
            return fail(INVALID_PARAMETER, null);
        }
        final long since = req.getLongValue("lastUpdateTime");
        final long afterId = req.getLongValue("lastEntryId");
        int limit = req.getIntValue("limit") <= 0 ? 100 : req.getIntValue("limit");
        List<JSONObject> changed = new ArrayList<JSONObject>();
        for (JSONObject e : entries.values()) {
            long t = e.getLongValue("lastUpdateTime");
            if (groupId.equals(e.getString("groupId"))
                    && (t > since || (t == since && e.getLongValue("fileId") > afterId))) {
                changed.add(e);
            }
        }
        Collections.sort(changed, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(a.getLongValue("lastUpdateTime"), b.getLongValue("lastUpdateTime"));
                return c != 0 ? c : Long.compare(a.getLongValue("fileId"), b.getLongValue("fileId"));
            }
        });
        boolean truncated = changed.size() > limit;
        List<JSONObject> page = truncated ? changed.subList(0, limit) : changed;
        JSONArray values = new JSONArray();
        for (JSONObject e : page) {
            values.add(e.clone());
        }
        JSONObject last = page.isEmpty() ? null : page.get(page.size() - 1);
        JSONObject r = new JSONObject();
        r.put("truncated", truncated);
        r.put("lastUpdateTime", last == null ? since : last.getLongValue("lastUpdateTime"));
        r.put("lastEntryId", last == null ? afterId : last.getLongValue("fileId"));
        r.put("values", values);
        return ok(r);
    }

    // 581: a ticket for the preview of a file
    private JSONObject ticket(JSONObject req) {
        JSONObject r = new JSONObject();
        r.put("ticket", UUID.randomUUID().toString().replace("-", ""));
        return ok(r);
    }

    // 582: a transmit id under which the file's bytes go to the storage
    private JSONObject startUpload(JSONObject req) {
        if (req.getLongValue("fileSize") < 0 || usedSpace() + req.getLongValue("fileSize") > QUOTA) {
            return fail(50011, null);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(id, req.getLongValue("fileSize"));
        JSONObject r = new JSONObject();
        r.put("transmitId", id);
        return ok(r);
    }

    // 583: how much of an upload the storage holds, as "0-(n-1)" (empty when nothing)
    private JSONObject uploadedRange(JSONObject req) {
        String id = req.getString("transmitId");
        if (id == null || !uploads.containsKey(id) && !storage.has(id)) {
            return fail(ENTRY_NOT_EXIST, null);
        }
        long n = storage.size(id);
        JSONObject r = new JSONObject();
        r.put("range", n > 0 ? "0-" + (n - 1) : "");
        return ok(r);
    }

    // 586: the company's quota and what its files take
    private JSONObject org() {
        JSONObject r = new JSONObject();
        r.put("maxQuotaSpace", QUOTA);
        r.put("fileSpace", usedSpace());
        return ok(r);
    }

    private long usedSpace() {
        long used = 0;
        for (JSONObject e : entries.values()) {
            if (!e.getBooleanValue("deleted") && !e.getBooleanValue("dir")) {
                used += e.getLongValue("size");
            }
        }
        return used;
    }

    private static JSONObject meta(JSONObject e) {
        return ok(e.clone());
    }

    private static JSONObject fail(int error, String name) {
        JSONObject err = new JSONObject();
        err.put("error", error);
        err.put("message", "");
        if (name != null) {
            err.put("name", name);
        }
        JSONObject reply = new JSONObject();
        reply.put("code", error);
        reply.put("msg", "");
        reply.put("result", err);
        return reply;
    }

}
