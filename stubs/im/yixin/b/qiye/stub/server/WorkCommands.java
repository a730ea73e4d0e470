/*
 * Stand-in for the app's company server, continued: the work-tab commands (app list, supervision,
 * important notices), the company mailbox's bind commands and the task commands. Not part of the
 * app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static im.yixin.b.qiye.stub.server.ServerState.ok;

/**
 * Commands: 410 app list, 537 important notices, 706 supervision, 412 bind the company mailbox,
 * 413 unbind it, 414 mail session, 415 bound mailboxes; 538 bind a mailbox of the mail app, 539
 * unbind it, 540 the mail app's bound mailboxes; tasks 620 list, 621 create or change, 622
 * delete, 627 alarm, 628 comments, 629 add comment, 630 delete comment, 631 status, 632 labels of a
 * task, 634 message read, 635 unread messages; labels 623 list, 624 create or rename, 625 delete.
 * <p>
 * The company's web apps live on this server's host; the list is the same for every user of the
 * company. Tasks belong to their sender, receivers and copyers; labels to one user.
 */
public final class WorkCommands {

    private final ServerState state;
    private final Set<String> boundMails = new LinkedHashSet<String>();
    private final Map<Long, List<String>> mailAppMails = new LinkedHashMap<Long, List<String>>();
    private final Map<Long, JSONObject> tasks = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> labels = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, List<JSONObject>> comments = new LinkedHashMap<Long, List<JSONObject>>();
    private final List<JSONObject> notices = new ArrayList<JSONObject>();
    private long nextId = 1;
    final MailServer mailServer;

    WorkCommands(ServerState state) {
        this.state = state;
        mailServer = new MailServer(state);
    }

    /** The origin (scheme, host and port) of this server, where the company's web apps live. */
    static String origin() {
        String url = AppServer.url();
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return path < 0 ? url : url.substring(0, path);
    }

    JSONObject handle(int cmd, ServerState.User me, JSONObject req) {
        if (me == null) {
            return ServerState.error(403);
        }
        switch (cmd) {
            case 410: return appList();
            case 537: return notices(me);
            case 706: return supervision(me);
            case 412: return bindMail(me, req, true);
            case 413: return bindMail(me, req, false);
            case 414: return mailAuth(me, req);
            case 415: return bindInfo(me);
            case 538: return bindMailApp(me, req, true);
            case 539: return bindMailApp(me, req, false);
            case 540: return mailAppMails(me);
            case 620: return fetchTasks(me, req);
            case 621: return changeTask(me, req);
            case 622: return deleteTask(me, req);
            case 623: return fetchLabels(me);
            case 624: return updateLabel(me, req);
            case 625: return deleteLabel(me, req);
            case 627: return setAlarm(me, req);
            case 628: return fetchComments(me, req);
            case 629: return addComment(me, req);
            case 630: return deleteComment(me, req);
            case 631: return setStatus(me, req);
            case 632: return setTaskLabels(me, req);
            case 634: return ok(null);
            case 635: return unreadMessages(req);
            default: return ServerState.error(402);
        }
    }


    private static JSONObject app(String appId, String name, String url, int sortNum) {
        JSONObject a = new JSONObject();
        a.put("appId", appId);
        a.put("appName", name);
        a.put("icon", "");
        a.put("url", url);
        a.put("visible", 1);
        a.put("sortNum", String.valueOf(sortNum));
        return a;
    }

    // 410: the company's apps; web apps are pages of this server
    private JSONObject appList() {
        String web = origin() + "/web/apps/";
        JSONArray apps = new JSONArray();
        apps.add(app("approval", "Approval", web + "approval", 9));
        apps.add(app("report", "Daily report", web + "report", 8));
        apps.add(app("bossnotice", "Notices", web + "bossnotice", 7));
        apps.add(app("clouddisk", "Cloud disk", "yixinwork://local_actions/clouddisk", 6));
        apps.add(app("contact", "Contacts", web + "contact", 5));
        apps.add(app("conference", "Phone meeting", "yixinwork://local_actions/confmeeting", 4));
        apps.add(app("workcircle", "Work circle", "yixinwork://local_actions/workgroup", 3));
        apps.add(app("attendance", "Attendance", web + "attendance", 2));
        JSONObject company = new JSONObject();
        company.put("companyId", String.valueOf(state.companyId()));
        company.put("appList", apps);
        company.put("bannerList", new JSONArray());
        company.put("msgPassList", new JSONArray());
        JSONArray companies = new JSONArray();
        companies.add(company);
        return ok(companies);
    }

    /** Publishes an important notice in the name of the user (as the notice app's page does). */
    public JSONObject publishNotice(ServerState.User creator) {
        synchronized (state) {
            return addNotice(creator);
        }
    }

    private JSONObject addNotice(ServerState.User creator) {
        JSONObject n = new JSONObject();
        long id = nextId++;
        n.put("id", id);
        n.put("url", origin() + "/web/apps/bossnotice/" + id);
        n.put("createName", creator.name);
        n.put("createTime", System.currentTimeMillis());
        n.put("creator", String.valueOf(creator.uid));
        n.put("state", 1);
        notices.add(n);
        return n;
    }

    // 537: the published notices; a publisher of any of them is a sender
    private JSONObject notices(ServerState.User me) {
        boolean sender = false;
        for (JSONObject n : notices) {
            sender |= String.valueOf(me.uid).equals(n.getString("creator"));
        }
        JSONObject r = new JSONObject();
        r.put("izSender", sender);
        r.put("list", new JSONArray(new ArrayList<Object>(notices)));
        return ok(r);
    }

    // 706: the user's open tasks to handle and those sent; the subordinates' view for a user with
    // colleagues in a department under one of the user's own
    private JSONObject supervision(ServerState.User me) {
        int toDo = 0;
        int sent = 0;
        for (JSONObject t : tasks.values()) {
            if (t.getIntValue("status") != 0) {
                continue;
            }
            if (ids(t, "receivers").contains(me.uid)) {
                toDo++;
            }
            if (t.getLongValue("sender") == me.uid) {
                sent++;
            }
        }
        String web = origin() + "/web/supervision/";
        JSONArray items = new JSONArray();
        items.add(supervisionItem(1, "To do", web + "todo"));
        items.add(supervisionItem(2, "Sent", web + "sent"));
        JSONArray count = new JSONArray();
        count.add(count(1, toDo));
        count.add(count(2, sent));
        JSONObject sub = new JSONObject();
        sub.put("name", "Subordinates");
        sub.put("link", web + "subordinate");
        sub.put("permission", state.hasSubordinates(me));
        JSONObject r = new JSONObject();
        r.put("subordinate", sub);
        r.put("count", count);
        r.put("duban", items);
        return ok(r);
    }

    private static JSONObject supervisionItem(long id, String name, String link) {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("name", name);
        o.put("link", link);
        o.put("unread", 0);
        return o;
    }

    private static JSONObject count(long id, int num) {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("num", num);
        return o;
    }

    // 412 / 413: only the user's own company address can be bound; the result is "true"/"false"
    private JSONObject bindMail(ServerState.User me, JSONObject req, boolean bind) {
        String mail = req.getString("mail");
        if (mail == null || mail.trim().length() == 0) {
            return ServerState.error(404);
        }
        if (!mail.trim().equalsIgnoreCase(me.email)) {
            return ServerState.error(300);
        }
        boolean changed = bind ? boundMails.add(me.email.toLowerCase()) : boundMails.remove(me.email.toLowerCase());
        return ok(String.valueOf(changed || bind));
    }

    // 414: a mail session for a bound mailbox; the mail pages and MailServer are under /mail of
    // this server (uploads also at its TLS upload address), which hands the user's new mails over
    // with the session
    private JSONObject mailAuth(ServerState.User me, JSONObject req) {
        String mail = req.getString("mail");
        if (mail == null || !boundMails.contains(mail.trim().toLowerCase()) || !mail.trim().equalsIgnoreCase(me.email)) {
            return ServerState.error(403);
        }
        JSONObject r = new JSONObject();
        // the mailbox's pages are served by this server
        r.put("domain", origin() + "/mail");
        r.put("sid", Long.toHexString(me.uid) + Long.toHexString(System.nanoTime()));
        // Coremail ends with the mail host; mail_upx names the upload address
        r.put("cookie", "mail_uid=" + mail + "; Coremail=" + r.getString("sid") + "%127.0.0.1; mail_upx="
                + AppServer.uploadHost());
        mailServer.session(r.getString("sid"), mail.trim());
        mailServer.handOver(me);
        return ok(r);
    }

    // 415: the user's bound mailboxes
    private JSONObject bindInfo(ServerState.User me) {
        JSONArray all = new JSONArray();
        if (me.email != null && boundMails.contains(me.email.toLowerCase())) {
            all.add(me.email);
        }
        JSONObject r = new JSONObject();
        r.put("allBind", all);
        return ok(r);
    }

    private List<String> mailAppMailsOf(ServerState.User me) {
        List<String> list = mailAppMails.get(me.uid);
        if (list == null) {
            list = new ArrayList<String>();
            mailAppMails.put(me.uid, list);
        }
        return list;
    }

    // 538 / 539: a mailbox the user signed in to in the mail app
    private JSONObject bindMailApp(ServerState.User me, JSONObject req, boolean bind) {
        String email = req.getString("email");
        if (email == null || email.trim().length() == 0) {
            return ServerState.error(404);
        }
        email = email.trim();
        if (email.indexOf('@') <= 0) {
            return ServerState.error(300);
        }
        List<String> list = mailAppMailsOf(me);
        if (bind) {
            if (!list.contains(email)) {
                list.add(email);
            }
        } else if (!list.remove(email)) {
            return ServerState.error(302);
        }
        return ok(new JSONObject());
    }

    private JSONObject mailAppMails(ServerState.User me) {
        JSONObject r = new JSONObject();
        r.put("emails", new JSONArray(new ArrayList<Object>(mailAppMailsOf(me))));
        return ok(r);
    }

    private static List<Long> ids(JSONObject o, String key) {
        List<Long> list = new ArrayList<Long>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            list.add(a.getLong(i));
        }
        return list;
    }

    private static List<Long> joined(List<Long> list, List<Long> added) {
        for (Long uid : added) {
            if (!list.contains(uid)) {
                list.add(uid);
            }
        }
        return list;
    }

    private static boolean member(JSONObject task, long uid) {
        return task.getLongValue("sender") == uid || ids(task, "receivers").contains(uid)
                || ids(task, "receiversDone").contains(uid) || ids(task, "copyers").contains(uid);
    }

    private JSONObject task(ServerState.User me, JSONObject req) {
        JSONObject t = tasks.get(req.getLongValue("id"));
        return t != null && member(t, me.uid) ? t : null;
    }

    private void touch(JSONObject t) {
        t.put("timetag", state.now());
    }

    // 620: the user's tasks changed since the timetag
    private JSONObject fetchTasks(ServerState.User me, JSONObject req) {
        long since = req.getLongValue("timetag");
        long last = since;
        JSONArray list = new JSONArray();
        for (JSONObject t : tasks.values()) {
            if (member(t, me.uid) && t.getLongValue("timetag") > since) {
                list.add(t);
                last = Math.max(last, t.getLongValue("timetag"));
            }
        }
        JSONObject r = new JSONObject();
        r.put("timetag", last);
        r.put("tasks", list);
        return ok(r);
    }

    /** Sends a task in the user's name, as another client does with command 621; returns it. */
    public JSONObject sendTask(ServerState.User sender, JSONObject task) {
        synchronized (state) {
            return changeTask(sender, task).getJSONObject("result");
        }
    }

    // 621: a new task (id 0) sent by the user, or a change of one the user sent
    private JSONObject changeTask(ServerState.User me, JSONObject req) {
        long id = req.getLongValue("id");
        JSONObject t;
        if (id == 0) {
            if (req.getString("content") == null || req.getString("content").trim().length() == 0) {
                return ServerState.error(404);
            }
            t = new JSONObject();
            t.putAll(req);
            t.remove("mac");
            t.put("id", nextId++);
            t.put("sender", me.uid);
            t.put("createTime", System.currentTimeMillis());
            t.put("status", 0);
            tasks.put(t.getLong("id"), t);
        } else {
            t = tasks.get(id);
            if (t == null) {
                return ServerState.error(302);
            }
            if (t.getLongValue("sender") != me.uid) {
                return ServerState.error(403);
            }
            for (String key : req.keySet()) {
                if (!"id".equals(key) && !"sender".equals(key) && !"mac".equals(key)
                        && !"newReceivers".equals(key) && !"copyers".equals(key)) {
                    t.put(key, req.get(key));
                }
            }
            // the receivers screen sends the colleagues it adds as newReceivers, the copyers
            // screen those it adds as copyers: both join the task's own lists
            t.put("receivers", joined(ids(t, "receivers"), ids(req, "newReceivers")));
            t.put("copyers", joined(ids(t, "copyers"), ids(req, "copyers")));
        }
        touch(t);
        return ok(t);
    }

    private JSONObject deleteTask(ServerState.User me, JSONObject req) {
        JSONObject t = tasks.get(req.getLongValue("id"));
        if (t == null) {
            return ServerState.error(302);
        }
        if (t.getLongValue("sender") != me.uid) {
            return ServerState.error(403);
        }
        tasks.remove(t.getLong("id"));
        comments.remove(t.getLong("id"));
        return ok(null);
    }

    private JSONObject setAlarm(ServerState.User me, JSONObject req) {
        JSONObject t = task(me, req);
        if (t == null) {
            return ServerState.error(302);
        }
        t.put("alarmTime", req.getIntValue("type") == 1 ? 0 : req.getLongValue("timetag"));
        touch(t);
        return ok(null);
    }

    // 631: 1 read, 2 done by a receiver (or the sender), 3 ended by the sender
    private JSONObject setStatus(ServerState.User me, JSONObject req) {
        JSONObject t = task(me, req);
        if (t == null) {
            return ServerState.error(302);
        }
        int status = req.getIntValue("status");
        boolean sender = t.getLongValue("sender") == me.uid;
        if (status == 3 && !sender) {
            return ServerState.error(403);
        }
        if (status == 2) {
            List<Long> receivers = ids(t, "receivers");
            List<Long> done = ids(t, "receiversDone");
            if (receivers.remove(me.uid)) {
                done.add(me.uid);
            }
            t.put("receivers", receivers);
            t.put("receiversDone", done);
            if (sender || receivers.isEmpty()) {
                t.put("status", 2);
            }
        } else if (status == 3) {
            t.put("status", 3);
        }
        touch(t);
        return ok(null);
    }

    private JSONObject setTaskLabels(ServerState.User me, JSONObject req) {
        JSONObject t = task(me, req);
        if (t == null) {
            return ServerState.error(302);
        }
        JSONArray ids = req.getJSONArray("labelIds");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject l = labels.get(ids.getLong(i));
            if (l == null || l.getLongValue("owner") != me.uid) {
                return ServerState.error(302);
            }
        }
        t.put("labelIds", ids == null ? new JSONArray() : ids);
        touch(t);
        return ok(null);
    }

    private JSONObject fetchComments(ServerState.User me, JSONObject req) {
        JSONObject t = tasks.get(req.getLongValue("taskId"));
        if (t == null || !member(t, me.uid)) {
            return ServerState.error(302);
        }
        JSONArray list = new JSONArray();
        List<JSONObject> all = comments.get(t.getLong("id"));
        for (int i = 0; all != null && i < all.size(); i++) {
            list.add(all.get(i));
        }
        JSONObject r = new JSONObject();
        r.put("comments", list);
        return ok(r);
    }

    private JSONObject addComment(ServerState.User me, JSONObject req) {
        JSONObject t = tasks.get(req.getLongValue("taskId"));
        if (t == null || !member(t, me.uid)) {
            return ServerState.error(302);
        }
        String content = req.getString("commentContent");
        if (content == null || content.trim().length() == 0) {
            return ServerState.error(404);
        }
        JSONObject c = new JSONObject();
        c.put("id", nextId++);
        c.put("taskId", t.getLong("id"));
        c.put("uid", me.uid);
        c.put("content", content);
        c.put("createTime", System.currentTimeMillis());
        List<JSONObject> list = comments.get(t.getLong("id"));
        if (list == null) {
            list = new ArrayList<JSONObject>();
            comments.put(t.getLong("id"), list);
        }
        list.add(c);
        t.put("commentCount", list.size());
        touch(t);
        return ok(c);
    }

    private JSONObject deleteComment(ServerState.User me, JSONObject req) {
        List<JSONObject> list = comments.get(req.getLongValue("taskId"));
        for (Iterator<JSONObject> it = list == null ? null : list.iterator(); it != null && it.hasNext(); ) {
            JSONObject c = it.next();
            if (c.getLongValue("id") == req.getLongValue("commentId")) {
                if (c.getLongValue("uid") != me.uid) {
                    return ServerState.error(403);
                }
                it.remove();
                return ok(null);
            }
        }
        return ServerState.error(302);
    }

    private JSONObject unreadMessages(JSONObject req) {
        JSONObject r = new JSONObject();
        r.put("timetag", req.getLongValue("timetag"));
        r.put("messages", new JSONArray());
        return ok(r);
    }

    private JSONObject fetchLabels(ServerState.User me) {
        JSONArray list = new JSONArray();
        for (JSONObject l : labels.values()) {
            if (l.getLongValue("owner") == me.uid) {
                JSONObject out = new JSONObject();
                out.put("id", l.get("id"));
                out.put("name", l.get("name"));
                int num = 0;
                for (JSONObject t : tasks.values()) {
                    num += member(t, me.uid) && ids(t, "labelIds").contains(l.getLongValue("id")) ? 1 : 0;
                }
                out.put("taskNum", num);
                list.add(out);
            }
        }
        JSONObject r = new JSONObject();
        r.put("labels", list);
        return ok(r);
    }

    // 624: a new label (id 0) or a new name for one of the user's; names are unique per user
    private JSONObject updateLabel(ServerState.User me, JSONObject req) {
        String name = req.getString("name");
        if (name == null || name.trim().length() == 0) {
            return ServerState.error(404);
        }
        long id = req.getLongValue("id");
        for (JSONObject l : labels.values()) {
            if (l.getLongValue("owner") == me.uid && l.getLongValue("id") != id
                    && name.trim().equals(l.getString("name"))) {
                return ServerState.error(300);
            }
        }
        JSONObject l;
        if (id == 0) {
            l = new JSONObject();
            l.put("id", nextId++);
            l.put("owner", me.uid);
            labels.put(l.getLong("id"), l);
        } else {
            l = labels.get(id);
            if (l == null || l.getLongValue("owner") != me.uid) {
                return ServerState.error(302);
            }
        }
        l.put("name", name.trim());
        JSONObject out = new JSONObject();
        out.put("id", l.get("id"));
        out.put("name", l.get("name"));
        out.put("taskNum", 0);
        return ok(out);
    }

    private JSONObject deleteLabel(ServerState.User me, JSONObject req) {
        JSONObject l = labels.get(req.getLongValue("id"));
        if (l == null || l.getLongValue("owner") != me.uid) {
            return ServerState.error(302);
        }
        labels.remove(l.getLong("id"));
        for (JSONObject t : tasks.values()) {
            List<Long> ids = ids(t, "labelIds");
            if (ids.remove(l.getLong("id"))) {
                t.put("labelIds", ids);
                touch(t);
            }
        }
        return ok(null);
    }

    /** The task, as the server holds it (for a run's checks). */
    public JSONObject task(long id) {
        synchronized (state) {
            return tasks.get(id);
        }
    }

    /** Whether the company mailbox is bound. */
    public boolean isBound(String mail) {
        synchronized (state) {
            return mail != null && boundMails.contains(mail.toLowerCase());
        }
    }
}
