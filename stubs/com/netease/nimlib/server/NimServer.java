// Stands in for the NetEase IM SDK (NIM): its server side, in the app's process. It keeps the IM tokens
// the app server issues, checks them at login, accepts what the logged-in account sends, keeps uploaded
// files, and delivers to the logged-in account what other accounts send (messages, custom notifications,
// receipts, revokes, team changes, other clients), and plays the other account of a call (answering,
// rejecting, hanging up).
package com.netease.nimlib.server;

import android.text.TextUtils;

import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.impl.NimMessages;
import com.netease.nimlib.impl.NimStore;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public final class NimServer {
    private static final String URL_PREFIX = "file://";
    private static Properties state;
    private static boolean loaded;
    private static NimStore teams;
    private static final List<OnlineClient> otherClients = new ArrayList<>();
    /** The call between the account and another, until one side ends it; callPlaced: the account placed it. */
    private static AVChatData call;
    private static boolean callPlaced;

    private NimServer() {
    }

    private static File dir() {
        File dir = new File(NimCore.context.getFilesDir(), "nim-server");
        dir.mkdirs();
        return dir;
    }

    /** The server's saved state (tokens, id counter), in its folder under the app's files dir. */
    private static synchronized Properties state() {
        if (state == null) {
            state = new Properties();
        }
        if (!loaded && NimCore.context != null) {
            loaded = true;
            Properties saved = new Properties();
            try {
                FileInputStream in = new FileInputStream(new File(dir(), "state.properties"));
                try {
                    saved.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // first run: nothing saved yet
            }
            for (String key : saved.stringPropertyNames()) {
                if (!state.containsKey(key)) {
                    state.setProperty(key, saved.getProperty(key));
                }
            }
        }
        return state;
    }

    private static synchronized void save() {
        if (NimCore.context == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(dir(), "state.properties"));
            try {
                state().store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops what was read from the app's files dir (the app, and so its files dir, starts anew); what was
     * registered before any app started is kept and saved with the new app.
     */
    public static synchronized void reset() {
        if (loaded) {
            state = null;
            loaded = false;
        }
        if (teams != null) {
            teams.close();
            teams = null;
        }
        clearClients();
    }

    /** The server's teams and members, shared by all accounts, in its folder. */
    public static synchronized NimStore teams() {
        if (teams == null) {
            teams = NimStore.open("server", dir().getPath());
        }
        return teams;
    }

    /** The app server registers the IM token it issued to an account. */
    public static synchronized void registerToken(String account, String token) {
        state().setProperty("token." + account, token);
        save();
    }

    public static synchronized boolean checkToken(String account, String token) {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)
                && token.equals(state().getProperty("token." + account));
    }

    /** A new server-side id (team ids). */
    public static synchronized String nextId() {
        long id = Long.parseLong(state().getProperty("nextId", "100000")) + 1;
        state().setProperty("nextId", String.valueOf(id));
        save();
        return String.valueOf(id);
    }

    private static boolean online() {
        return NimCore.status == StatusCode.LOGINED;
    }

    /** A message the logged-in account sends. */
    public static boolean accept(IMMessage message) {
        return online();
    }

    /** A custom notification the logged-in account sends. */
    public static boolean accept(CustomNotification notification) {
        return online();
    }

    /** Keeps an uploaded file; answers its url, or null when the file can't be read. */
    public static String upload(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        File dest = new File(new File(dir(), "nos"), UUID.randomUUID().toString().replace("-", ""));
        try {
            NimMessages.copy(new File(path), dest);
        } catch (IOException e) {
            return null;
        }
        return URL_PREFIX + dest.getPath();
    }

    /** The kept file behind a url from upload, or null. */
    public static File fileOf(String url) {
        if (url == null || !url.startsWith(URL_PREFIX)) {
            return null;
        }
        File f = new File(url.substring(URL_PREFIX.length()));
        return f.isFile() ? f : null;
    }

    // ---- deliveries to the logged-in account ----

    private static long lastTime;

    /** The server's clock: each message it stamps gets a later time than the one before. */
    private static synchronized long serverTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /**
     * Delivers a message that fromAccount sent (built with MessageBuilder for its session: for P2P the
     * session is the sender). The time is the server's. A file it carries is kept by the server; the
     * account gets its url and downloads it.
     */
    public static void deliverMessage(String fromAccount, IMMessage message) {
        if (message.getAttachment() instanceof FileAttachment) {
            FileAttachment a = (FileAttachment) message.getAttachment();
            if (a.getUrl() == null) {
                a.setUrl(upload(a.getPath()));
            }
            a.setPath(null);
            message.setAttachStatus(AttachStatusEnum.def);
        }
        message.setFromAccount(fromAccount);
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            message.setSessionId(fromAccount);
        }
        message.setDirect(MsgDirectionEnum.In);
        message.setStatus(MsgStatusEnum.success);
        message.setTime(serverTime());
        NimMessages.receive(message);
    }

    public static void deliverCustomNotification(String fromAccount, String sessionId, SessionTypeEnum type,
                                                 String content) {
        CustomNotification n = new CustomNotification();
        n.setFromAccount(fromAccount);
        n.setSessionId(type == SessionTypeEnum.P2P ? fromAccount : sessionId);
        n.setSessionType(type);
        n.setContent(content);
        n.setTime(System.currentTimeMillis());
        NimCore.fire("customNotification", n);
    }

    /** fromAccount has read the P2P session up to time: the account's messages to it become read. */
    public static void deliverReceipt(String fromAccount, long time) {
        List<IMMessage> sent = NimCore.store().queryMessages(
                "session_id = ? AND session_type = ? AND time <= ?",
                new String[]{fromAccount, String.valueOf(SessionTypeEnum.P2P.getValue()), String.valueOf(time)},
                null, 0);
        for (IMMessage m : sent) {
            if (m.getDirect() == MsgDirectionEnum.Out && m.getStatus() == MsgStatusEnum.success) {
                m.setStatus(MsgStatusEnum.read);
                NimCore.store().saveMessage(m);
            }
        }
        NimCore.fire("messageReceipt", Collections.singletonList(new MessageReceipt(fromAccount, time)));
    }

    /** The sender revoked a message: it leaves the store and the revoke is reported. */
    public static void deliverRevoke(String uuid) {
        IMMessage m = NimCore.store().message(uuid);
        if (m == null) {
            return;
        }
        NimCore.store().deleteMessage(uuid);
        NimMessages.refreshRecent(m.getSessionId(), m.getSessionType(), false);
        NimCore.fire("revokeMessage", new RevokeMsgNotification(m));
    }

    /**
     * operator created or changed a team (members: the members added or changed, may be null). The server
     * keeps it; when the account is in the team it gets the team, the members and, for added members, the
     * invite notification.
     */
    public static void deliverTeam(String operator, Team team, List<TeamMember> members) {
        List<String> added = new ArrayList<>();
        if (members != null) {
            for (TeamMember m : members) {
                if (teams().member(team.getId(), m.getAccount()) == null) {
                    added.add(m.getAccount());
                }
                teams().saveMember(m);
            }
        }
        team.memberCount = teams().members(team.getId()).size();
        teams().saveTeam(team);
        if (teams().member(team.getId(), NimCore.account) != null) {
            List<TeamMember> changed = added.contains(NimCore.account) ? teams().members(team.getId()) : members;
            toAccount(team, changed);
            if (!added.isEmpty()) {
                teamNotice(operator, team.getId(), NotificationType.InviteMember, added);
            }
        }
    }

    /** The owner dismissed the team. */
    public static void deliverTeamDismiss(String operator, String tid) {
        boolean member = teams().member(tid, NimCore.account) != null;
        teams().deleteTeam(tid);
        if (member) {
            teamNotice(operator, tid, NotificationType.DismissTeam, new ArrayList<String>());
            teamGoneForAccount(tid);
        }
    }

    /** operator removed account from the team (or account left, when operator is account). */
    public static void deliverMemberRemove(String operator, String tid, String account) {
        boolean member = teams().member(tid, NimCore.account) != null;
        teams().deleteMember(tid, account);
        Team team = teams().team(tid);
        if (team == null || !member) {
            return;
        }
        team.memberCount = teams().members(tid).size();
        teams().saveTeam(team);
        teamNotice(operator, tid, operator.equals(account) ? NotificationType.LeaveTeam : NotificationType.KickMember,
                Collections.singletonList(account));
        if (account.equals(NimCore.account)) {
            teamGoneForAccount(tid);
        } else {
            memberGoneForAccount(tid, account);
            toAccount(team, null);
        }
    }

    /** A team notification message in the team session, as the server sends it to the members. */
    public static void teamNotice(String operator, String tid, NotificationType type, List<String> targets) {
        IMMessage m = new IMMessage(UUID.randomUUID().toString().replace("-", ""), tid, SessionTypeEnum.Team,
                MsgTypeEnum.notification, System.currentTimeMillis());
        m.setFromAccount(operator);
        m.setStatus(MsgStatusEnum.success);
        m.setAttachment(new MemberChangeAttachment(type, targets, null));
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        m.setConfig(config);
        NimMessages.receive(m);
    }

    /** The account's copy of the team and of the changed members is updated and reported. */
    public static void toAccount(Team team, List<TeamMember> members) {
        Team local = NimCore.store().team(team.getId());
        if (local != null) {
            team.messageNotifyType = local.messageNotifyType;
        }
        team.myTeam = true;
        NimCore.store().saveTeam(team);
        NimCore.fire("teamUpdate", Collections.singletonList(team));
        if (members != null && !members.isEmpty()) {
            for (TeamMember m : members) {
                NimCore.store().saveMember(m);
            }
            NimCore.fire("memberUpdate", new ArrayList<>(members));
        }
    }

    /** The account is no longer in the team: its copy goes and the removal is reported. */
    public static void teamGoneForAccount(String tid) {
        Team team = NimCore.store().team(tid);
        if (team == null) {
            return;
        }
        team.myTeam = false;
        NimCore.store().deleteTeam(tid);
        NimCore.fire("teamRemove", team);
    }

    public static void memberGoneForAccount(String tid, String account) {
        TeamMember m = NimCore.store().member(tid, account);
        if (m == null) {
            return;
        }
        NimCore.store().deleteMember(tid, account);
        NimCore.fire("memberRemove", m);
    }

    /** fromAccount calls the account (audio or video): the account hears the incoming call. */
    public static void deliverIncomingCall(String fromAccount, com.netease.nimlib.sdk.avchat.constant.AVChatType type) {
        AVChatData data = new AVChatData(serverTime(), fromAccount, type);
        synchronized (NimServer.class) {
            call = data;
            callPlaced = false;
        }
        NimCore.fire("avchatIncomingCall", data);
    }

    /** The account placed a call (the SDK's call2): the server keeps it for the other account to answer. */
    public static synchronized void placeCall(AVChatData data) {
        call = data;
        callPlaced = true;
    }

    /** The account hung up the call (the SDK's hangUp2): the server drops it. */
    public static synchronized void endCall(long chatId) {
        if (call != null && call.getChatId() == chatId) {
            call = null;
        }
    }

    /** The call between the account and fromAccount, or null. */
    private static synchronized AVChatData callWith(String fromAccount, boolean placed) {
        return call != null && call.getAccount().equals(fromAccount) && (!placed || callPlaced) ? call : null;
    }

    /**
     * fromAccount answers the call the account placed to it: agrees (CALLEE_ACK_AGREE: the call is established),
     * or rejects (CALLEE_ACK_REJECT) or is busy (CALLEE_ACK_BUSY): then the call ends.
     */
    public static void deliverCallAnswer(String fromAccount, AVChatEventType event) {
        AVChatData placed = callWith(fromAccount, true);
        if (placed == null) {
            return;
        }
        if (event != AVChatEventType.CALLEE_ACK_AGREE) {
            endCall(placed.getChatId());
        }
        NimCore.fire("avchatCalleeAck", new AVChatCalleeAckEvent(placed.getChatId(), fromAccount, event));
        if (event == AVChatEventType.CALLEE_ACK_AGREE) {
            AVChatManager.getInstance().established(fromAccount);
        }
    }

    /** fromAccount hangs up the call with the account (ringing or under way): the call ends on both sides. */
    public static void deliverHangUp(String fromAccount) {
        AVChatData ended = callWith(fromAccount, false);
        if (ended == null) {
            return;
        }
        AVChatManager.getInstance().hangUp2(ended.getChatId(), null);
        NimCore.fire("avchatHangUp", new AVChatCommonEvent(ended.getChatId(), fromAccount, AVChatEventType.PEER_HANG_UP));
    }

    /** Another client of the account logged in (clientType 1 Android, 2 iOS, 4 Windows, 16 Web). */
    public static void deliverOtherClient(int clientType) {
        synchronized (otherClients) {
            otherClients.add(new OnlineClient(clientType, UUID.randomUUID().toString(), System.currentTimeMillis()));
            NimCore.fire("otherClients", new ArrayList<>(otherClients));
        }
    }

    /** The account's other client is logged out. */
    public static boolean kick(OnlineClient client) {
        synchronized (otherClients) {
            for (int i = 0; i < otherClients.size(); i++) {
                if (otherClients.get(i).getClientId().equals(client.getClientId())) {
                    otherClients.remove(i);
                    NimCore.fire("otherClients", new ArrayList<>(otherClients));
                    return true;
                }
            }
            return false;
        }
    }

    /** Another device logged in with the account and pushed this one out. */
    public static void kickOut() {
        NimCore.setStatus(StatusCode.KICKOUT);
    }

    public static void clearClients() {
        synchronized (otherClients) {
            otherClients.clear();
        }
    }
}
