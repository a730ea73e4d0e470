/*
 * Stand-in for the app's company server (the "c=" command server): the commands of activation,
 * finding the password and binding the mobile or mail. Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import static im.yixin.b.qiye.stub.server.ServerState.ok;

/**
 * The server sends a code to a mobile number (SMS) or a mail address and keeps it; a later request
 * proves the code by naming it. A test reads a sent code with {@link #sentCode(String)}, as a user
 * reads the SMS or the mail.
 * <p>
 * Commands: 101 activation (name and password), 103 mail code, 104 mail code check, 106 new
 * password with a code, 107 login with the company mail's password, 108 active status, 109 SMS code, 113 SMS code check, 114 login on a new device
 * with the SMS code and the password (an account that needs activation), 417 change the
 * mobile, 419 SMS code when logged in, 451 bind the mail, 452 mail code when logged in, 455 remove
 * the mobile. Code purposes (the requests' type): 0 activation, 1 finding the password, 2 binding (mail or mobile).
 */
public final class LoginCommands {

    /** A code sent to one mobile or mail address, for one purpose. */
    private static final class Sent {
        final String code;
        final int purpose;
        final long uid;

        Sent(String code, int purpose, long uid) {
            this.code = code;
            this.purpose = purpose;
            this.uid = uid;
        }
    }

    private final ServerState state;
    private final Map<String, Sent> sent = new HashMap<String, Sent>();
    private final SecureRandom random = new SecureRandom();

    LoginCommands(ServerState state) {
        this.state = state;
    }

    /** The last code sent to the mobile number or mail address, or null when none is pending. */
    public String sentCode(String address) {
        synchronized (state) {
            Sent s = sent.get(address);
            return s == null ? null : s.code;
        }
    }

    JSONObject handle(int cmd, String uid, JSONObject req, String unique) {
        // the logged-in user, for the commands of one
        ServerState.User me = uid == null ? null : state.findUser(uid);
        switch (cmd) {
            case 101: return createUser(req, unique);
            case 103: return sendMailCode(me, req);
            case 104: return checkMailCode(req);
            case 106: return findPassword(req, unique);
            case 107: return bizLogin(req, unique);
            case 108: return activeStatus(req);
            case 109: return sendSmsCode(req);
            case 113: return checkSmsCode(req);
            case 114: return bindAccount(req, unique);
            case 417: return updateMobile(me, req);
            case 419: return sendSmsCodeLogined(me, req);
            case 451: return bindMail(me, req);
            case 452: return sendMailCode(me, req);
            case 455: return removeMobile(me);
            default: return ServerState.error(402);
        }
    }

    private String issue(String address, int purpose, long uid) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        sent.put(address, new Sent(code, purpose, uid));
        return code;
    }

    /** Whether the code was sent to the address for this purpose and user. */
    private boolean matches(String address, int purpose, long uid, String code) {
        Sent s = address == null ? null : sent.get(address);
        return s != null && s.purpose == purpose && s.uid == uid && s.code.equals(code);
    }

    /** Whether the code was sent to the address for the user to bind it; a matching code is used up. */
    private boolean useBindCode(String address, long uid, String code) {
        if (!matches(address, 2, uid, code)) {
            return false;
        }
        sent.remove(address);
        return true;
    }

    /** The address a user's code went to for the purpose: the mail when one was sent there. */
    private String addressOf(ServerState.User u, int purpose, String code) {
        if (matches(u.email, purpose, u.uid, code)) {
            return u.email;
        }
        return matches(u.mobile, purpose, u.uid, code) ? u.mobile : null;
    }

    // 103 and 452 (logged in): a code to a mail address: the account's own mail (0, 1) or a mail
    // to bind (2), which another user's address can't be
    private JSONObject sendMailCode(ServerState.User me, JSONObject req) {
        String email = req.getString("email");
        int type = req.getIntValue("type");
        if (isEmpty(email)) {
            return ServerState.error(404);
        }
        if (type == 2) {
            if (me == null) {
                return ServerState.error(403);
            }
            ServerState.User owner = state.findUser(email);
            if (owner != null && owner != me) {
                return ServerState.error(301);
            }
            issue(email.trim(), 2, me.uid);
            return ok(null);
        }
        ServerState.User u = state.findUser(email);
        if (u == null || isEmpty(u.email)) {
            return ServerState.error(302);
        }
        issue(u.email, type, u.uid);
        return ok(null);
    }

    // 104: the mail code of the account, before the next step uses it
    private JSONObject checkMailCode(JSONObject req) {
        ServerState.User u = state.findUser(req.getString("email"));
        if (u == null) {
            return ServerState.error(302);
        }
        if (!matches(u.email, req.getIntValue("type"), u.uid, req.getString("activeCode"))) {
            return ServerState.error(471);
        }
        return ok(null);
    }

    // 107: a company mail account's first login: its mail password, before the name is set
    private JSONObject bizLogin(JSONObject req, String unique) {
        ServerState.User u = state.findUser(req.getString("email"));
        if (u == null || u.thirdParty == 1) {
            return ServerState.error(302);
        }
        String password = decryptPassword(req.getString("password"), unique);
        if (password == null) {
            return ServerState.error(510);
        }
        if (!password.equals(u.password)) {
            return ServerState.error(403);
        }
        JSONObject r = new JSONObject();
        r.put("name", u.name);
        r.put("isEdit", 1);
        return ok(r);
    }

    // 108: whether the account is active (0 not yet, 1 active, 2 deleted, 5 disabled)
    private JSONObject activeStatus(JSONObject req) {
        ServerState.User u = state.findUser(req.getString("email"));
        if (u == null) {
            return ServerState.error(302);
        }
        JSONObject r = new JSONObject();
        r.put("state", u.state);
        return ok(r);
    }

    // 109: an SMS code to the account's mobile (0 activation, 1 finding the password)
    private JSONObject sendSmsCode(JSONObject req) {
        String mobile = req.getString("mobile");
        if (isEmpty(mobile)) {
            return ServerState.error(404);
        }
        ServerState.User u = findByMobile(req.getString("countryCode"), mobile);
        if (u == null) {
            return ServerState.error(302);
        }
        issue(u.mobile, req.getIntValue("type"), u.uid);
        return ok(null);
    }

    // 113: the SMS code the user typed
    private JSONObject checkSmsCode(JSONObject req) {
        ServerState.User u = findByMobile(req.getString("countryCode"), req.getString("mobile"));
        if (u == null) {
            return ServerState.error(302);
        }
        if (!matches(u.mobile, req.getIntValue("type"), u.uid, req.getString("smsCode"))) {
            return ServerState.error(471);
        }
        return ok(null);
    }

    // 114: an active account that needs activation logs in on this device with the SMS code
    // (sent for purpose 2) and its password; the device is proved from then on
    private JSONObject bindAccount(JSONObject req, String unique) {
        String account = req.getString("account");
        if (isEmpty(account) || isEmpty(req.getString("password"))) {
            return ServerState.error(404);
        }
        int dash = account.indexOf('-');
        ServerState.User u = dash < 0 ? findByMobile(null, account)
                : findByMobile(account.substring(0, dash), account.substring(dash + 1));
        if (u == null) {
            return ServerState.error(302);
        }
        if (!matches(u.mobile, 2, u.uid, req.getString("validCode"))) {
            return ServerState.error(471);
        }
        String password = decryptPassword(req.getString("password"), unique);
        if (password == null) {
            return ServerState.error(510);
        }
        if (!password.equals(u.password)) {
            return ServerState.error(403);
        }
        sent.remove(u.mobile);
        u.devices.add(req.getString("mac"));
        return ok(state.loggedIn(u));
    }

    // 101: activation with the code sent for it: name, password and mobile visibility
    private JSONObject createUser(JSONObject req, String unique) {
        String account = req.getString("account");
        String name = req.getString("name");
        String encrypted = req.getString("password");
        if (isEmpty(account) || isEmpty(name) || isEmpty(encrypted)) {
            return ServerState.error(404);
        }
        ServerState.User u = state.findUser(account);
        if (u == null) {
            return ServerState.error(302);
        }
        if (u.state == 1) {
            return ServerState.error(421);
        }
        String password = decryptPassword(encrypted, unique);
        if (password == null) {
            return ServerState.error(510);
        }
        if (u.thirdParty == 1) {
            // the app's own account: proved by the activation code, the password is new
            String address = addressOf(u, 0, req.getString("activeCode"));
            if (address == null) {
                return ServerState.error(471);
            }
            sent.remove(address);
            u.password = password;
        } else if (!password.equals(u.password)) {
            // a company mail account keeps the mail system's password
            return ServerState.error(403);
        }
        u.name = name.trim();
        if (req.containsKey("isMobileVisible") && req.get("isMobileVisible") != null) {
            u.isMobileVisible = req.getIntValue("isMobileVisible");
        }
        u.state = 1;
        u.timetag = state.now();
        JSONObject r = state.loggedIn(u);
        r.put("hasBind", isEmpty(u.mobile) ? 0 : 1);
        return ok(r);
    }

    // 106: a new password with the code sent for finding it
    private JSONObject findPassword(JSONObject req, String unique) {
        ServerState.User u = state.findUser(req.getString("account"));
        if (u == null) {
            return ServerState.error(302);
        }
        String address = addressOf(u, 1, req.getString("activeCode"));
        if (address == null) {
            return ServerState.error(471);
        }
        String password = decryptPassword(req.getString("password"), unique);
        if (password == null) {
            return ServerState.error(510);
        }
        if (password.length() < 8 || password.length() > 16) {
            return ServerState.error(300);
        }
        sent.remove(address);
        u.password = password;
        return ok(null);
    }

    // 419: an SMS code to a new mobile of the logged-in user
    private JSONObject sendSmsCodeLogined(ServerState.User me, JSONObject req) {
        if (me == null) {
            return ServerState.error(403);
        }
        String mobile = req.getString("mobile");
        if (isEmpty(mobile)) {
            return ServerState.error(404);
        }
        ServerState.User owner = findByMobile(req.getString("countryCode"), mobile);
        if (owner != null && owner != me) {
            return ServerState.error(301);
        }
        issue(mobile, 2, me.uid);
        return ok(null);
    }

    // 417: the logged-in user's mobile, with the code sent to it
    private JSONObject updateMobile(ServerState.User me, JSONObject req) {
        if (me == null) {
            return ServerState.error(403);
        }
        String mobile = req.getString("mobile");
        if (!useBindCode(mobile, me.uid, req.getString("validCode"))) {
            return ServerState.error(471);
        }
        me.mobile = mobile;
        if (!isEmpty(req.getString("countryCode"))) {
            me.countryCode = req.getString("countryCode");
        }
        me.isMobileVisible = req.getIntValue("isMobileVisible");
        me.timetag = state.now();
        return ok(null);
    }

    // 455: the mobile is removed; the account keeps its mail to log in with
    private JSONObject removeMobile(ServerState.User me) {
        if (me == null) {
            return ServerState.error(403);
        }
        if (isEmpty(me.email) || isEmpty(me.mobile)) {
            return ServerState.error(1403);
        }
        me.mobile = "";
        me.timetag = state.now();
        return ok(null);
    }

    // 451: the mail the code was sent to becomes the logged-in user's mail
    private JSONObject bindMail(ServerState.User me, JSONObject req) {
        if (me == null) {
            return ServerState.error(403);
        }
        String email = req.getString("email");
        if (!useBindCode(email, me.uid, req.getString("activeCode"))) {
            return ServerState.error(471);
        }
        me.email = email;
        me.timetag = state.now();
        return ok(null);
    }

    /** The user with the mobile; the country code is optional for a mainland (86) number. */
    private ServerState.User findByMobile(String countryCode, String mobile) {
        if (isEmpty(mobile)) {
            return null;
        }
        ServerState.User u = state.findUser(isEmpty(countryCode) ? mobile : countryCode + "-" + mobile);
        if (u == null && (isEmpty(countryCode) || "86".equals(countryCode))) {
            u = state.findUser(mobile);
        }
        return u != null && mobile.equals(u.mobile) ? u : null;
    }

    private String decryptPassword(String encrypted, String unique) {
        try {
            return ServerCrypto.decrypt(ServerCrypto.requestKey(state.getAppSecret(), unique), encrypted);
        } catch (Exception e) {
            return null;
        }
    }


    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
