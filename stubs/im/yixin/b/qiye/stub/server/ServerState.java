/*
 * Stand-in for the app's company server (the "c=" command server): its data and the answers to
 * its commands. Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.server.NimServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One company with its departments and users, seeded from the seed file. Every change stamps the
 * changed user with the server clock, so list queries with a timetag return what changed since.
 * Replies use the server codes: 200 success, 300 parameter error, 302 no such data, 402 unknown
 * command, 403 verification failed (wrong password, no login), 404 missing parameter.
 * <p>
 * Commands: 100 account check, 102 login, 402 profile update, 442 one user, 443 user and contact
 * changes, 444 department changes, 446 search, 449 users by id, 450 visible departments, 501
 * company settings.
 */
public final class ServerState {

    /** A department of the company. */
    public static final class Department {
        public String deptId;
        public String parentId;
        public String name;
        public int sort;
        public int state = 1;
        public long timetag;
    }

    /** A user; one contact (contactId) for each department the user belongs to. */
    public static final class User {
        public long uid;
        public String account;
        public String password;
        public String name;
        public int sex;
        public String email;
        public String mobile;
        public String countryCode;
        public String position;
        public String icon = "";
        public String sign = "";
        public String extField = "";
        public int state = 1;
        public int userType = 1;
        /** 2 for a user of the company mailbox (mail is read and bound in the app), else 1. */
        public int thirdParty = 1;
        public int isMobileVisible = 1;
        /** 1 for an active account that proves a new device by an SMS code (command 114) before it logs in there. */
        public int needActive;
        /** The devices (the requests' mac) proved for an account that needs activation. */
        public final java.util.Set<String> devices = new java.util.HashSet<String>();
        /** The user's configuration flags (decimal; 1 boss mode allowed, 2 the mail app's entry), or null for the defaults. */
        public String bits;
        public List<String> departments = new ArrayList<String>();
        public String nimToken;
        public long timetag;

        public String contactId(String deptId) {
            return uid + "_" + deptId;
        }

        /** A registered user's guid is the user id (the app keys its contact cache by either). */
        public String guid() {
            return String.valueOf(uid);
        }
    }

    private final String appSecret;
    private final long companyId;
    private final String companyName;
    private final int companyType;
    private final String appKey;
    private final JSONObject config;
    private final Map<String, Department> departments = new LinkedHashMap<String, Department>();
    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private long clock;
    /** Favorites and collected stickers of each account. */
    public final FavorCommands favorCommands = new FavorCommands();
    public final StickerCommands stickerCommands = new StickerCommands();
    /** The team cloud disk: its entries (commands 570-586) and the stored file bytes. */
    public final CloudStorage cloudStorage = new CloudStorage();
    public final CloudDiskCommands cloudDiskCommands = new CloudDiskCommands(cloudStorage);
    public final WorkCommands workCommands = new WorkCommands(this);
    public final MeCommands meCommands = new MeCommands(this);
    public final TelCommands telCommands = new TelCommands(this);
    public final SnsCommands snsCommands = new SnsCommands();
    /** Codes sent by SMS or mail, activation, passwords and the bound mobile and mail. */
    public final LoginCommands loginCommands = new LoginCommands(this);
    /** Sessions set on top, per account. */
    public final SyncCommands syncCommands = new SyncCommands();
    /** Frequent contacts and remark names, per account. */
    final ContactCommands contactCommands = new ContactCommands(this);
    /** The team QR codes. */
    public final TeamCommands teamCommands = new TeamCommands();

    private ServerState(JSONObject seed) {
        appSecret = seed.getString("appSecret");
        JSONObject company = seed.getJSONObject("company");
        companyId = company.getLongValue("companyId");
        companyName = company.getString("name");
        companyType = company.getIntValue("companyType");
        appKey = company.getString("appKey");
        config = company.getJSONObject("config") == null ? new JSONObject() : company.getJSONObject("config");
        long now = tick();
        JSONArray deps = seed.getJSONArray("departments");
        for (int i = 0; i < deps.size(); i++) {
            JSONObject d = deps.getJSONObject(i);
            Department dep = new Department();
            dep.deptId = d.getString("deptId");
            dep.parentId = d.getString("parentId");
            dep.name = d.getString("name");
            dep.sort = d.getIntValue("sort");
            dep.timetag = now;
            departments.put(dep.deptId, dep);
        }
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.size(); i++) {
            JSONObject u = us.getJSONObject(i);
            User user = new User();
            user.uid = u.getLongValue("uid");
            user.account = u.getString("account");
            user.password = u.getString("password");
            user.name = u.getString("name");
            user.sex = u.getIntValue("sex");
            user.email = u.getString("email");
            user.mobile = u.getString("mobile");
            user.countryCode = u.getString("countryCode");
            user.position = u.getString("position");
            if (u.containsKey("state")) {
                user.state = u.getIntValue("state");
            }
            if (u.containsKey("thirdParty")) {
                user.thirdParty = u.getIntValue("thirdParty");
            }
            user.needActive = u.getIntValue("needActive");
            user.bits = u.getString("bits");
            JSONArray ud = u.getJSONArray("departments");
            for (int j = 0; ud != null && j < ud.size(); j++) {
                user.departments.add(ud.getString(j));
            }
            user.timetag = now;
            users.put(user.uid, user);
        }
    }

    static ServerState load(String seedJson) {
        return new ServerState(JSON.parseObject(seedJson));
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public synchronized User findUser(String account) {
        if (account == null || account.trim().length() == 0) {
            return null;
        }
        String a = account.trim();
        for (User u : users.values()) {
            if (a.equals(String.valueOf(u.uid)) || a.equalsIgnoreCase(u.account)
                    || a.equalsIgnoreCase(u.email) || a.equals(u.mobile)
                    || a.equals(u.countryCode + "-" + u.mobile)) {
                return u;
            }
        }
        return null;
    }

    long companyId() {
        return companyId;
    }

    long now() {
        return tick();
    }

    /** Whether a colleague belongs to a department under one of the user's own. */
    synchronized boolean hasSubordinates(User me) {
        for (User u : users.values()) {
            for (String d : u.departments) {
                for (String mine : me.departments) {
                    if (!d.equals(mine) && isUnder(d, mine)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A strictly increasing server clock in milliseconds. */
    private synchronized long tick() {
        long now = System.currentTimeMillis();
        clock = now > clock ? now : clock + 1;
        return clock;
    }

    /**
     * The key the client signed this request with: the company's app key for a known logged-in
     * account, else the app secret; null when neither gives the sign.
     */
    synchronized String findSignKey(String uid, String time, String unique, String sign, String body) {
        List<String> keys = new ArrayList<String>();
        if (!"0".equals(uid) && findUser(uid) != null) {
            keys.add(appKey);
        }
        keys.add(appSecret);
        for (String key : keys) {
            if (ServerCrypto.sign(key, time, unique, body).equals(sign)) {
                return key;
            }
        }
        return null;
    }

    static JSONObject error(int code) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", message(code));
        return reply;
    }

    private static String message(int code) {
        switch (code) {
            case 300: return "参数错误";
            case 302: return "数据不存在";
            case 402: return "无效的命令";
            case 403: return "验证失败";
            case 404: return "参数缺失";
            case 510: return "解密失败";
            case 1502: return "Json包语法错误";
            default: return "";
        }
    }

    /** A success reply, with the result when there is one. */
    static JSONObject ok(Object result) {
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("msg", "");
        if (result != null) {
            reply.put("result", result);
        }
        return reply;
    }

    /**
     * Answers one decrypted request. uid is the logged-in account from the header, or null.
     */
    synchronized JSONObject handle(int cmd, String uid, JSONObject req, String unique) {
        switch (cmd) {
            case 100: return validUser(req);
            case 102: return login(req, unique);
            case 402: return updateUserInfo(uid, req);
            case 442: return getUserInfo(req);
            case 443: return getUserList(req);
            case 444: return getDepartments(req);
            case 450: return visiblePermission(req);
            case 501: return companyConfig(req);
            case 446: return searchUsers(req);
            case 449: return batchUsers(req);
            case 432: case 434: case 438: return favorCommands.handle(cmd, uid, req);
            case 421: case 422: case 423: case 424: return stickerCommands.handle(cmd, uid, req);
            case 570: case 571: case 572: case 573: case 576: case 578: case 581: case 582: case 583:
            case 584: case 585: case 586: return cloudDiskCommands.handle(cmd, uid, req);
            case 410: case 537: case 706: case 412: case 413: case 414: case 415: case 538: case 539: case 540:
            case 620: case 621: case 622: case 623: case 624: case 625: case 627: case 628: case 629:
            case 630: case 631: case 632: case 634: case 635: return workCommands.handle(cmd, findUser(uid), req);
            case 101: case 103: case 104: case 106: case 107: case 108: case 109: case 113:
            case 114: case 417: case 419: case 451: case 452: case 455: return loginCommands.handle(cmd, uid, req, unique);
            case 403: case 406: case 418: case 457: case 458: case 560: case 600: case 980: return meCommands.handle(cmd, findUser(uid), req, unique);
            case 550: case 551: case 552: case 553: case 555: case 556: case 561: case 562: case 563: case 564:
            case 565: case 566: case 567: case 568: case 569: case 611: return telCommands.handle(cmd, findUser(uid), req);
            case 429: case 430: case 431: case 437: case 453: case 407: case 408: case 900: return syncCommands.handle(cmd, uid, req);
            case 440: case 441: case 447: case 448: case 700: case 702: case 703:
                return contactCommands.handle(cmd, uid, req);
            case 704: case 705: return teamCommands.handle(cmd, uid, req);
            case 521: case 522: case 529: return snsCommands.handle(cmd, findUser(uid), req);
            default: return error(402);
        }
    }

    // 100: is this a known account, and how does it log in
    private JSONObject validUser(JSONObject req) {
        String account = req.getString("account");
        if (account == null || account.trim().length() == 0) {
            return error(404);
        }
        account = account.trim();
        User u = findUser(account);
        JSONObject r = new JSONObject();
        r.put("account", account);
        r.put("isValid", 1);
        r.put("isKolibri", u == null ? 0 : 1);
        r.put("accountType", account.indexOf('@') >= 0 ? 1 : 2);
        r.put("thirdParty", u == null ? 1 : u.thirdParty);
        r.put("needActive", u != null && u.needActive == 1 && !u.devices.contains(req.getString("mac")) ? 1 : 0);
        if (u != null) {
            r.put("state", u.state);
            r.put("needBind", isEmpty(u.mobile) ? 1 : 0);
            r.put("email", u.email);
            JSONObject user = new JSONObject();
            user.put("name", u.name);
            user.put("isEdit", 0);
            user.put("bindMobile", u.mobile);
            user.put("countryCode", u.countryCode);
            r.put("user", user);
        }
        return ok(r);
    }

    // 102: account and password (DES with the app secret's request key); issues the IM token
    private JSONObject login(JSONObject req, String unique) {
        String account = req.getString("account");
        String encrypted = req.getString("password");
        if (isEmpty(account) || isEmpty(encrypted)) {
            return error(404);
        }
        User u = findUser(account);
        if (u == null) {
            return error(302);
        }
        String password;
        try {
            password = ServerCrypto.decrypt(ServerCrypto.requestKey(appSecret, unique), encrypted);
        } catch (Exception e) {
            return error(510);
        }
        if (!password.equals(u.password)) {
            return error(403);
        }
        JSONObject r = loggedIn(u);
        r.put("companyType", companyType);
        r.put("hasBind", isEmpty(u.mobile) ? 0 : 1);
        return ok(r);
    }

    /** Issues the user a new IM token; answers the account fields of a login's reply. */
    JSONObject loggedIn(User u) {
        u.nimToken = UUID.randomUUID().toString().replace("-", "");
        NimServer.registerToken(String.valueOf(u.uid), u.nimToken);
        JSONObject r = new JSONObject();
        r.put("uid", u.uid);
        r.put("account", String.valueOf(u.uid));
        r.put("key2", appKey);
        r.put("nimToken", u.nimToken);
        r.put("companyId", companyId);
        r.put("email", u.email);
        return r;
    }

    // 402: the logged-in user's own profile
    private JSONObject updateUserInfo(String uid, JSONObject req) {
        User u = uid == null ? null : findUser(uid);
        if (u == null) {
            return error(403);
        }
        if (req.containsKey("name")) {
            if (isEmpty(req.getString("name"))) {
                return error(300);
            }
            u.name = req.getString("name");
        }
        if (req.containsKey("sex")) {
            u.sex = req.getIntValue("sex");
        }
        if (req.containsKey("position")) {
            u.position = req.getString("position");
        }
        if (req.containsKey("icon")) {
            u.icon = req.getString("icon");
        }
        if (req.containsKey("signature")) {
            u.sign = req.getString("signature");
        }
        if (req.containsKey("mobile")) {
            u.mobile = req.getString("mobile");
        }
        if (req.containsKey("extValue")) {
            u.extField = req.getString("extValue");
        }
        u.timetag = tick();
        return ok(null);
    }

    // 442: one user by uid or contact id
    private JSONObject getUserInfo(JSONObject req) {
        User u = null;
        String uid = req.getString("uid");
        if (!isEmpty(uid)) {
            u = findUser(uid);
        }
        String contactId = req.getString("contactId");
        if (u == null && !isEmpty(contactId)) {
            for (User x : users.values()) {
                for (String d : x.departments) {
                    if (x.contactId(d).equals(contactId)) {
                        u = x;
                    }
                }
            }
        }
        if (u == null) {
            return error(302);
        }
        JSONArray cl = new JSONArray();
        for (String d : u.departments) {
            JSONObject item = new JSONObject();
            item.put("contactId", u.contactId(d));
            item.put("department", d);
            cl.add(item);
        }
        JSONObject detail = new JSONObject();
        detail.put("name", u.name);
        detail.put("sex", u.sex);
        detail.put("email", u.email);
        detail.put("icon", u.icon);
        detail.put("position", u.position);
        detail.put("mobile", u.mobile);
        detail.put("extField", u.extField);
        detail.put("bindMobile", u.mobile);
        detail.put("countryCode", u.countryCode);
        detail.put("isMobileVisible", u.isMobileVisible);
        detail.put("guid", u.guid());
        detail.put("isMobileBind", isEmpty(u.mobile) ? 0 : 1);
        detail.put("isEmailBind", isEmpty(u.email) ? 0 : 1);
        detail.put("state", u.state);
        JSONObject user = new JSONObject();
        user.put("userId", String.valueOf(u.uid));
        user.put("userType", u.userType);
        user.put("sign", u.sign);
        user.put("state", u.state);
        user.put("bits", u.bits);
        JSONObject r = new JSONObject();
        r.put("cl", cl);
        r.put("contactDetail", detail);
        r.put("user", user);
        return ok(r);
    }

    // 443: users and contacts changed after the request's timetag (all for 0)
    private JSONObject getUserList(JSONObject req) {
        long since = req.getLongValue("timetag");
        JSONArray ul = new JSONArray();
        JSONArray cl = new JSONArray();
        long latest = since;
        for (User u : users.values()) {
            if (u.timetag <= since) {
                continue;
            }
            latest = Math.max(latest, u.timetag);
            JSONObject ui = new JSONObject();
            ui.put("i", String.valueOf(u.uid));
            ui.put("s", u.state);
            ui.put("u", u.userType);
            ul.add(ui);
            for (String d : u.departments) {
                cl.add(contactItem(u, d));
            }
        }
        JSONObject r = new JSONObject();
        r.put("ul", ul);
        r.put("cl", cl);
        r.put("timetag", latest);
        return ok(r);
    }

    /** One contact (a user in one department) in the short form of list replies. */
    private static JSONObject contactItem(User u, String d) {
        JSONObject c = new JSONObject();
        c.put("c", u.contactId(d));
        c.put("d", d);
        c.put("u", String.valueOf(u.uid));
        c.put("s", u.state);
        c.put("n", u.name);
        c.put("e", u.email);
        c.put("i", u.icon);
        c.put("b", u.mobile);
        c.put("a", u.countryCode);
        c.put("v", u.isMobileVisible);
        c.put("m", u.mobile);
        c.put("g", u.guid());
        c.put("pos", u.position);
        c.put("sex", u.sex);
        c.put("p", 0);
        c.put("pt", 0);
        return c;
    }

    // 446: contacts whose name, account, email or mobile contains the keyword
    private JSONObject searchUsers(JSONObject req) {
        String keyword = req.getString("keyword");
        if (isEmpty(keyword)) {
            return error(404);
        }
        String k = keyword.toLowerCase();
        JSONArray list = new JSONArray();
        for (User u : users.values()) {
            if (contains(u.name, k) || contains(u.account, k) || contains(u.email, k)
                    || contains(u.mobile, k)) {
                for (String d : u.departments) {
                    list.add(contactItem(u, d));
                }
            }
        }
        return ok(list);
    }

    // 449: the given users, each with all its departments
    private JSONObject batchUsers(JSONObject req) {
        JSONArray ids = req.getJSONArray("userIds");
        if (ids == null) {
            return error(404);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            User u = findUser(ids.getString(i));
            if (u != null) {
                list.add(contact(u));
            }
        }
        return ok(list);
    }

    /** A user in the long contact form, with one entry in depInfos per department. */
    private static JSONObject contact(User u) {
        String first = u.departments.isEmpty() ? "" : u.departments.get(0);
        JSONObject c = new JSONObject();
        c.put("contactId", u.contactId(first));
        c.put("userId", String.valueOf(u.uid));
        c.put("departmentId", first);
        c.put("name", u.name);
        c.put("sex", u.sex);
        c.put("email", u.email);
        c.put("icon", u.icon);
        c.put("position", u.position);
        c.put("mobile", u.mobile);
        c.put("sign", u.sign);
        c.put("userType", u.userType);
        c.put("state", u.state);
        c.put("extField", u.extField);
        c.put("bindMobile", u.mobile);
        c.put("countryCode", u.countryCode);
        c.put("isMobileVisible", u.isMobileVisible);
        c.put("guid", u.guid());
        c.put("visible", 1);
        JSONArray deps = new JSONArray();
        for (String d : u.departments) {
            JSONObject dep = new JSONObject();
            dep.put("depId", d);
            dep.put("contactId", u.contactId(d));
            dep.put("state", u.state);
            deps.add(dep);
        }
        c.put("depInfos", deps);
        return c;
    }

    private static boolean contains(String s, String lowerKeyword) {
        return s != null && s.toLowerCase().contains(lowerKeyword);
    }

    // 450: which departments and colleagues the account may see: all of them
    private JSONObject visiblePermission(JSONObject req) {
        long since = req.getLongValue("lastUpdateTime");
        long latest = since;
        JSONArray v = new JSONArray();
        for (Department d : departments.values()) {
            latest = Math.max(latest, d.timetag);
            v.add(d.deptId);
        }
        JSONObject r = new JSONObject();
        r.put("v", v);
        r.put("h", new JSONArray());
        // every colleague is visible too, named by contact id (vctype 2)
        JSONArray vc = new JSONArray();
        for (User u : users.values()) {
            for (String d : u.departments) {
                vc.add(u.contactId(d));
            }
        }
        r.put("vctype", 2);
        r.put("vc", vc);
        r.put("lastUpdateTime", latest);
        return ok(r);
    }

    // 501: the company's settings from the seed
    private JSONObject companyConfig(JSONObject req) {
        String id = req.getString("companyId");
        if (!isEmpty(id) && !id.equals(String.valueOf(companyId))) {
            return error(302);
        }
        return ok(config.clone());
    }

    // 444: departments changed after the request's timetag (all for 0)
    private JSONObject getDepartments(JSONObject req) {
        long since = req.getLongValue("timetag");
        JSONArray list = new JSONArray();
        long latest = since;
        for (Department d : departments.values()) {
            if (d.timetag <= since) {
                continue;
            }
            latest = Math.max(latest, d.timetag);
            JSONObject o = new JSONObject();
            o.put("deptId", d.deptId);
            o.put("parentId", d.parentId);
            o.put("name", d.name);
            o.put("depth", depth(d));
            o.put("sort", d.sort);
            o.put("state", d.state);
            o.put("timetag", d.timetag);
            o.put("userNum", userNum(d.deptId));
            o.put("visible", 1);
            list.add(o);
        }
        JSONObject r = new JSONObject();
        r.put("deps", list);
        r.put("timetag", latest);
        return ok(r);
    }

    private int depth(Department d) {
        int depth = 0;
        Department p = departments.get(d.parentId);
        while (p != null && depth < 64) {
            depth++;
            p = departments.get(p.parentId);
        }
        return depth;
    }

    /** Users in the department and all departments below it. */
    private int userNum(String deptId) {
        int n = 0;
        for (User u : users.values()) {
            for (String d : u.departments) {
                if (isUnder(d, deptId)) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private boolean isUnder(String deptId, String ancestor) {
        String cur = deptId;
        for (int i = 0; cur != null && i < 64; i++) {
            if (cur.equals(ancestor)) {
                return true;
            }
            Department d = departments.get(cur);
            cur = d == null ? null : d.parentId;
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
