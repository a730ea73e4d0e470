/*
 * Connects the app to the NIM messaging SDK. init prepares screen metrics, the external storage
 * root, image logging, the database and image loading, then registers SDK observers for team
 * changes, login sync, incoming calls, message status, revocations, received messages, custom
 * notifications and online status. getSDKOptions builds and caches the options object the SDK
 * starts with, which answers user-info, notification-text and avatar requests through getUserInfo,
 * getAvatarBitmap and the notification helpers. Received messages feed mention tracking in
 * MentionCache, the app-aide and email tables, and urge handling. Team notifications pass through
 * a message filter that first runs handleMessage and then decides whether the SDK drops them,
 * using the static account field to tell the current user from others.
 */
package im.yixin.b.qiye.nim;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.mobidroid.DATracker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NosTokenSceneConfig;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.ServerAddresses;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.common.codes.NotifyIds;
import im.yixin.b.qiye.common.server.EnvHolder;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.log.impl.ImageLogHelper;
import im.yixin.b.qiye.common.util.storage.ExternalStorage;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.module.audiovideo.AVChatLauncher;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.AppAideTableHelper;
import im.yixin.b.qiye.model.dao.table.AtListTableHelper;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.ContactStatusCache;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.login.manager.LoginSyncGate;
import im.yixin.qiye.module.recent.RecentHelper;
import im.yixin.qiye.module.session.MessageClickHandler;
import im.yixin.qiye.module.session.SessionConfig;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.b.qiye.module.session.attachment.AbstractAppAideMessage;
import im.yixin.b.qiye.module.session.attachment.EmailMessage;
import im.yixin.qiye.module.session.helper.AbortableFutureCache;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AtMentionTracker;
import im.yixin.qiye.module.session.helper.MentionCache;
import im.yixin.qiye.module.session.helper.MessageStatusObserver;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.b.qiye.module.session.messageitem.AttachmentViewRegistry;
import im.yixin.b.qiye.module.session.messageitem.BaseMessageItem;
import im.yixin.b.qiye.module.session.messageitem.FileThumbHolder;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.b.qiye.module.session.urge.UrgeNotifier;
import im.yixin.b.qiye.module.session.urge.UrgeSender;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.b.qiye.module.team.helper.TeamSessionCache;
import im.yixin.b.qiye.module.team.message.TeamMessages;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.network.bgexec.BgExecuter;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.b.qiye.nim.fnpush.FNParser;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static; the three fields below are process-wide state shared by the observers
 * that addListeners registers.
 */
public final class NimKit {

    /**
     * Current account, written only by setAccount and null until then; the observers read it at
     * event time to tell the user's own messages, urges and team roles apart from other members'.
     */
    private static String account;
    /**
     * Built lazily on the first getSDKOptions call and then reused; later calls only swap in a
     * fresh NOS token scene config.
     */
    private static SDKOptions options;
    /**
     * Stored and returned as is; nothing in this class calls it.
     */
    private static MessageClickHandler sessionListener;

    /**
     * The order matters. The storage root must be set before createDirs runs and before
     * StoragePaths.getLogDir is read for the image log. SDK observers are registered last, after
     * the database and image helpers are initialised.
     */
    public static void init(Context context) {
        ScreenUtil.refreshScreenMetrics(context);
        ExternalStorage storageManager = ExternalStorage.getInstance();
        storageManager.context = context;
        // Permission is sampled once here; createDirs below still runs when it is false.
        storageManager.permitted = ExternalStorage.hasPermission(context);
        // default root: <external storage>/<package name>/
        if (TextUtils.isEmpty(storageManager.rootPath)) {
            // Only an empty root gets this default; a root set earlier is kept. For example, an
            // external directory "/sdcard" and package "com.example.app" give
            // "/sdcard/com.example.app/". The trailing slash lets later paths be appended
            // directly.
            storageManager.rootPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/";
        }
        storageManager.createDirs();
        ImageLogHelper.init(StoragePaths.getLogDir());
        AppDatabaseHelper.getInstance().initApp(context);
        ImageHelper.init(context);
        addListeners();
    }

    @Nullable
    private static Bitmap getAvatarBitmap(SessionTypeEnum sessionTypeEnum, String id) {
        Bitmap bitmap = null;
        Context context = UserSession.getContext();
        if (SessionTypeEnum.P2P == sessionTypeEnum) {
            UserInfo userInfo = getUserInfo(id);
            if (userInfo != null) {
                if (userInfo.getAvatar() != null && userInfo.getAvatar().startsWith("drawable://")) {
                    Drawable drawable = context.getResources().getDrawable(Integer.parseInt(userInfo.getAvatar().substring(11)));
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }

                } else {
                    bitmap = ImageHelper.loadBitmap(userInfo.getAvatar());
                }
            }
        } else if (SessionTypeEnum.Team == sessionTypeEnum) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_group);
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        // icon default
        if (bitmap == null) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.default_card_head);
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return bitmap;
    }

    @Nullable
    public static UserInfo getUserInfo(final String account) {
        // The self check comes first, so the user's own account is always shown as the file
        // assistant and never reaches the special-account or contact lookups.
        if (RecentHelper.isSelfAccount(account)) {
            return new UserInfo() {
                @Override
                public String getAccount() {
                    return account;
                }

                @Override
                public String getName() {
                    return SpecialContactEnum.FILE_ASSISTANT.getName();
                }

                @Override
                public String getAvatar() {
                    return "drawable://" + SpecialContactEnum.FILE_ASSISTANT.getIcon();
                }
            };
        } else if (SpecialContactEnum.isSpecialAccount(account)) {
            return new UserInfo() {
                @Override
                public String getAccount() {
                    return account;
                }

                @Override
                public String getName() {
                    // The special contact is looked up again on every getter call rather than once
                    // when the object is built.
                    return SpecialContactEnum.getSpecialContactByUid(account).getName();
                }

                @Override
                public String getAvatar() {
                    return "drawable://" + SpecialContactEnum.getSpecialContactByUid(account).getIcon();
                }
            };
        }
        Contact contact = ContactsDataCache.getInstance().getContact(account);
        if (contact == null) {
            return null;
        }
        // Name and icon are read from the captured Contact on each call, so later changes to that
        // same object show through.
        return new UserInfo() {
            @Override
            public String getAccount() {
                return account;
            }

            @Override
            public String getName() {
                return contact.getName();
            }

            @Override
            public String getAvatar() {
                return contact.getIcon();
            }
        };
    }

    /**
     * Called from init. Each SDK observer is registered with true, meaning register rather than
     * unregister. TeamCache's observers keep its team and member data in step with the SDK, and
     * the message filter must be in place for handleMessage to see team notifications.
     */
    private static void addListeners() {
        TeamCache teamCache = TeamCache.getInstance();
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamCache.teamUpdateObserver, true);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamCache.teamRemoveObserver, true);
        NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(teamCache.memberUpdateObserver, true);
        NIMClient.getService(TeamServiceObserver.class).observeMemberRemove(teamCache.memberRemoveObserver, true);
        NimLoginSyncDataStatusObserver.getInstance().registerLoginSyncDataStatus(true);
        registerIMMessageFilter();
        messageListener();
        customNotificationListener();
        onlineListener();
        // an account's call opens the incoming call screen
        AVChatManager.getInstance().observeIncomingCall(new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData data) {
                // Launching is enabled before every incoming call. The caller's P2P display name
                // and 0 are passed along with the call data.
                AVChatLauncher.Holder.INSTANCE.enabled = true;
                AVChatLauncher.Holder.INSTANCE.launchCall(data,
                        DisplayNameHelper.getDisplayName(data.getAccount(), SessionTypeEnum.P2P), 0);
            }
        }, true);
        AbortableFutureCache futureCache = AbortableFutureCache.getInstance();
        // The status observer gets the shared AbortableFutureCache instance, the same singleton
        // other code obtains through getInstance.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(new MessageStatusObserver(futureCache), true);
    }

    private static void messageListener() {
        // Revocation does three things: it removes the message from mention tracking, saves a
        // local revoke tip in its place, and stops the urge if the revoked message is the one
        // being urged.
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(new Observer<RevokeMsgNotification>() {
            @Override
            public void onEvent(final RevokeMsgNotification revokeMsgNotification) {
                if (revokeMsgNotification == null || revokeMsgNotification.getMessage() == null)
                    return;

                IMMessage message = revokeMsgNotification.getMessage();
                // 如果是@消息
                MentionCache mentionCache = MentionCache.getInstance();
                if (message != null) {
                    List<String> uuids = mentionCache.mentionsBySession.get(message.getSessionId());
                    if (uuids != null) {
                        // Only the first entry with the revoked uuid is removed, both from the
                        // in-memory list and from the at-list table. For example, a list [a, b]
                        // becomes [a] when b is revoked.
                        for (int i = 0; i < uuids.size(); i++) {
                            String uuid = uuids.get(i);
                            if (TextUtils.equals(uuid, message.getUuid())) {
                                uuids.remove(i);
                                AtListTableHelper.deleteMsgId(uuid);
                                break;
                            }
                        }
                        // An emptied list is dropped from the map, so revoking a from [a] removes
                        // the session key entirely.
                        if (ListUtils.isEmpty(uuids)) {
                            mentionCache.mentionsBySession.remove(message.getSessionId());
                        }
                    }
                }

                // 本地保存撤回提示
                IMMessage tip = TeamMessages.createRevokeMessage(message, message.getFromAccount());
                // The tip is stored with the revoked message's own timestamp, so it takes the
                // original's place in the history order.
                NIMClient.getService(MsgService.class).saveMessageToLocalEx(tip, false, message.getTime());
                if (UrgeNotifier.isUrgeMessage(message)) {
                    // The urge is stopped only when one is active and its current message has the
                    // same uuid as the revoked one; revoking any other urge message leaves the
                    // active urge running.
                    if (UrgeManager.getInstance().hasActiveUrge()
                            && UrgeManager.getInstance().currentMessage != null
                            && TextUtils.equals(UrgeManager.getInstance().currentMessage.getUuid(), message.getUuid())) {
                        // 撤回需要停止闪动
                        UrgeManager.getInstance().stopUrge(true);
                    }
                }
            }
        }, true);

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> imMessages) {
                // Null or empty batches are ignored. Otherwise each message in the batch runs
                // through every check below independently.
                if (imMessages == null || imMessages.isEmpty())
                    return;
                // 同步状态
                boolean syncover = NimLoginSyncDataStatusObserver.getInstance().isSyncOver();
                for (IMMessage imMessage : imMessages ) {
                    // save @ message
                    if (AtMentionTracker.isAtMessage(imMessage)) {
                        MentionCache mentionCache = MentionCache.getInstance();
                        if (imMessage != null) {
                            String sessionId = imMessage.getSessionId();
                            // skip the session currently recorded in the cache
                            if (TextUtils.isEmpty(mentionCache.currentSessionId)
                                    || !TextUtils.equals(sessionId, mentionCache.currentSessionId)) {
                                // The list is created with capacity 1 when the session has none.
                                // It is then written back with put, which a new list needs, and
                                // the uuid is also persisted to the at-list table.
                                List<String> uuids = mentionCache.mentionsBySession.get(imMessage.getSessionId());
                                if (uuids == null) {
                                    uuids = new ArrayList<>(1);
                                }
                                uuids.add(imMessage.getUuid());
                                mentionCache.mentionsBySession.put(imMessage.getSessionId(), uuids);
                                AtListTableHelper.insert(imMessage.getSessionId(), imMessage.getUuid());
                            }
                        }
                    }
                    // These session checks are independent ifs, so a message whose session
                    // satisfies both predicates goes to both handlers.
                    if (AppAideHelper.isAppAideAccount(imMessage.getSessionId())) {
                        handleAppAideMsg(imMessage);
                    }
                    if (EmailHelper.isEmail(imMessage.getSessionId())) {
                        handleEmailMsg(imMessage);
                    }
                    // The first message in session "5" while SHOW_BIZ_NEWS is false sets the
                    // preference to true and sends one remote event; later messages skip this
                    // because the flag is already true.
                    if (TextUtils.equals("5", imMessage.getSessionId())
                            && !FNPreferences.SHOW_BIZ_NEWS.getBoolean(false)) {
                        FNPreferences.SHOW_BIZ_NEWS.put(true);
                        RemoteSender.sendRemote(3000, 3002, null);
                    }
                    // 联系人设置在线状态
                    if (!syncover) {
                        ContactStatusCache.getInstance().updateContactStatus(
                                imMessage.getFromAccount(), 1);
                    }

                    // Urges are started only after sync is over and only for urge messages from
                    // someone other than the current account.
                    if (UrgeNotifier.isUrgeMessage(imMessage) && syncover
                            && !TextUtils.equals(imMessage.getFromAccount(), NimKit.getAccount())) {
                        UrgeManager.getInstance().sendUrge(imMessage);
                    }
                }
            }
        }, true);
    }

    private static void onlineListener() {
        // Statuses the SDK will not recover from on its own go to LoginFlow. NET_BROKEN closes the
        // background executor. LOGINED records the login, registers the user with the analytics
        // tracker, asks LoginSyncGate to sync and reopens the executor. Every other status is only
        // logged.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode statusCode) {
                LogUtil.logInfo("", "user status =" + statusCode.name());
                // This is checked first, so a status with wontAutoLogin true never reaches the
                // NET_BROKEN or LOGINED branches.
                if (statusCode.wontAutoLogin()) {
                    LoginFlow.handleStatusCode(statusCode);
                } else {
                    if (statusCode == StatusCode.NET_BROKEN) {
                        BgExecuter.getInstance().close();
                    }
                    else if (statusCode == StatusCode.LOGINED) {
                        ActivityTracker.trackLogin();
                        DATracker.getInstance().loginUser(UserSession.getAccount());
                        LoginSyncGate.Holder.instance.onSyncRequest();
                        BgExecuter.getInstance().open();
                    }
                }

            }
        }, true);
    }

    private static void customNotificationListener() {
        // Handles urge acknowledgements carried in P2P notifications, then hands every
        // notification to FNParser for business dispatch.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
            @Override
            public void onEvent(final CustomNotification customNotification) {
                try {
                    // Only P2P notifications are parsed for urge codes. A null notification skips
                    // the parse but still reaches FNParser below.
                    if (customNotification != null && customNotification.getSessionType() == SessionTypeEnum.P2P) {
                        String content = customNotification.getContent();
                        try {
                            JSONObject json = JSON.parseObject(content);
                            if (json.containsKey("")) {
                                // getInteger returns an Integer. A null value under the key throws
                                // while unboxing, and that exception is caught by the inner
                                // handler, as are non-JSON or null content.
                                int what = json.getInteger("");
                                // 30001 from the current account's own sender acknowledges the
                                // urge for UrgeManager's current sessionId. 30001 from another
                                // account matters only when that sender has a pending urge: the
                                // pending urge is cancelled and a local urge message is saved with
                                // the notification's time.
                                if (what == 30001) {
                                    if (TextUtils.equals(NimKit.getAccount(), customNotification.getFromAccount())) {
                                        UrgeManager.getInstance().acknowledge(UrgeManager.getInstance().sessionId, false);
                                    } else {
                                        if (UrgeSender.pendingUuids.containsKey(customNotification.getFromAccount())) {
                                            UrgeSender.cancelPending(customNotification.getFromAccount());
                                            IMMessage message = TeamMessages.createUrgeMessage(customNotification.getSessionId(), true);
                                            if (message != null) {
                                                NIMClient.getService(MsgService.class).saveMessageToLocalEx(
                                                        message, false, customNotification.getTime());
                                            }
                                        }
                                    }
                                } else if (what == 30002 && json.containsKey("sessionId")) {
                                    IMMessage message = TeamMessages.createUrgeMessage(json.getString("sessionId"), false);
                                    if (message != null) {
                                        NIMClient.getService(MsgService.class).saveMessageToLocalEx(
                                                message, false, customNotification.getTime());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 解析业务自定义通知
                NimTrans trans = FNParser.buildTrans(customNotification);
                if (trans != null) {
                    RemoteSender.dispatch(trans.toRemote(), true);
                }
            }
        }, true);
    }

    /**
     * Only EmailMessage attachments are handled. The roaming recent contact for the email UID is
     * deleted first, even when the attachment carries no email. Only then is the email stamped
     * with the message uuid, stored in the email table and announced with a remote event.
     */
    private static void handleEmailMsg(IMMessage msg) {
        if (msg.getAttachment() instanceof EmailMessage) {
            NIMClient.getService(MsgService.class).deleteRoamingRecentContact(
                    EmailHelper.getUID(), SessionTypeEnum.P2P);
            EmailMessage attachment = (EmailMessage) msg.getAttachment();
            if (attachment != null && attachment.email != null) {
                attachment.email.setMsgId(msg.getUuid());
                EmailTableHelper.insert(attachment.email);
                RemoteSender.sendRemote(3000, 3011, null);
            }
        }
    }

    /**
     * Single-message form of handleAppAideMsgs: stores the attachment's info together with its
     * message, and skips attachments of other types or without info.
     */
    private static void handleAppAideMsg(IMMessage msg) {
        if (msg.getAttachment() instanceof AbstractAppAideMessage) {
            AbstractAppAideMessage attachment = (AbstractAppAideMessage) msg.getAttachment();
            if (attachment != null && attachment.getInfo() != null) {
                AppAideTableHelper.insertAppAideInfo(msg, attachment.getInfo());
            }
        }
    }

    /**
     * Batch insert for app-aide messages. The infos and messages lists are filled in step, so
     * index i of each refers to the same message when both reach insertAppAideInfos. Messages
     * without an app-aide attachment or info are skipped. Null or empty input returns before any
     * insert. Input where nothing qualifies still calls the helper with two empty lists.
     */
    public static void handleAppAideMsgs(List<IMMessage> imMessages) {
        if (ListUtils.isEmpty(imMessages))
            return;
        List<AppAideInfo> infos = new ArrayList<>();
        List<IMMessage> messages = new ArrayList<>();
        for (int i = 0; i < imMessages.size(); i ++) {
            IMMessage msg = imMessages.get(i);
            if (msg.getAttachment() instanceof AbstractAppAideMessage) {
                AbstractAppAideMessage attachment = (AbstractAppAideMessage) msg.getAttachment();
                if (attachment != null && attachment.getInfo() != null) {
                    infos.add(attachment.getInfo());
                    messages.add(msg);
                }
            }
        }
        AppAideTableHelper.insertAppAideInfos(messages, infos);
    }

    // 群解散/移出群/入群 等系统消息
    private static void handleMessage(final IMMessage msg) {
        if (msg.getMsgType() == MsgTypeEnum.notification) {
            try {
                String tip = null;
                final NotificationAttachment attachment = (NotificationAttachment) msg.getAttachment();
                switch (attachment.getType()) {
                    case DismissTeam: {
                        // 群主不提示
                        if (!isTeamOwner(msg)) {
                            tip = "" + TeamNameHelper.getTeamName(msg.getSessionId())+ "\"已被群主解散";
                            // 移除会话跟未读数
                            TeamSessionCache.getInstance().recordAndRemoveRecent(
                                    msg.getSessionId(), TeamNameHelper.getTeamName(msg.getSessionId()));
                            handleTeamRemove(20007, msg.getSessionId());
                        }
                    }
                    break;
                    case KickMember: {
                        // 这个针对被踢人可用
                        if (SystemNoticeHelper.isMeInTargets((MemberChangeAttachment) attachment)) {
                            tip = "" + TeamNameHelper.getTeamName(msg.getSessionId()) + "\"";
                            TeamSessionCache.getInstance().recordAndRemoveRecent(
                                    msg.getSessionId(), TeamNameHelper.getTeamName(msg.getSessionId()));
                            // 取消群置顶
                            FNHttpClient.cancelSessionTop(msg.getSessionId(), SessionTypeEnum.Team);
                            // This is the same removal path as the dismissal case, but with a
                            // different event code; the session is also unpinned on the server.
                            handleTeamRemove(20006, msg.getSessionId());
                        } else {
                            notificationAuthForKickMemberManager(msg);
                        }
                    }
                    break;
                    case PassTeamApply:
                    case AcceptInvite:
                    case InviteMember: {
                        // 接受邀请 申请通过 邀请加群 3个系统消息都需要刷新
                        TeamSessionCache teamSessionCache = TeamSessionCache.getInstance();
                        String sessionId = msg.getSessionId();
                        // Dropping the cached entry is the only effect of these three types; no
                        // tip is produced.
                        teamSessionCache.teamSessionMap.remove(sessionId);
                    }
                    break;
                }
                // A tip is sent only if the DismissTeam or KickMember branch set one; every other
                // type leaves it null.
                if (!TextUtils.isEmpty(tip)) {
                    SystemNoticeHelper.sendSystemNotice(tip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 过滤群通知消息，返回true表示忽略
     */
    private static void registerIMMessageFilter(){
        // Returning true makes the SDK ignore the message. handleMessage has already run by then,
        // so its side effects happen even for ignored messages. LeaveTeam and KickMember are kept
        // only for managers and owners. PassTeamApply and DismissTeam are always ignored. Non-team
        // messages, other types and exceptions return false, so the message is kept.
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                if (message.getSessionType() == SessionTypeEnum.Team) {
                    handleMessage(message);
                    try {
                        if (message.getAttachment() instanceof NotificationAttachment) {
                            NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
                            switch (attachment.getType()) {
                                case LeaveTeam:
                                    return !isTeamAdmin(message);

                                case RemoveTeamManager:
                                case AddTeamManager:
                                case TransferOwner: {
                                    // Example: account A, a manager but not the owner, receives
                                    // AddTeamManager targeting B. A is not in the targets and
                                    // isTeamOwner is false, so the method returns true and the
                                    // message is ignored. If A is among the targets, the break
                                    // leads to false and the message is kept.
                                    MemberChangeAttachment memberChange = (MemberChangeAttachment) message.getAttachment();
                                    List<String> targets = memberChange.getTargets();
                                    // 自己不处理
                                    if (!targets.contains(NimKit.getAccount())) {
                                        return !isTeamOwner(message);
                                    }
                                }
                                break;

                                case KickMember:
                                    // 管理员处理这个消息，记录
                                    return !isTeamAdmin(message);

                                case PassTeamApply:
                                    return true;

                                case DismissTeam:
                                    return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    /**
     * True for Manager or Owner. It is false when the team or the current account's member record
     * is missing from TeamCache.
     */
    private static boolean isTeamAdmin(IMMessage message) {
        Team team = TeamCache.getInstance().getTeam(message.getSessionId());
        if (team != null) {
            TeamMember teamMember = TeamCache.getInstance().getTeamMember(team.getId(), NimKit.getAccount());
            if (teamMember != null) {
                return teamMember.getType() == TeamMemberType.Manager || teamMember.getType() == TeamMemberType.Owner;
            }
        }
        return false;
    }

    /**
     * Stricter than isTeamAdmin: only Owner counts. A missing team or member record also gives
     * false.
     */
    private static boolean isTeamOwner(IMMessage message) {
        Team team = TeamCache.getInstance().getTeam(message.getSessionId());
        if (team != null) {
            TeamMember teamMember = TeamCache.getInstance().getTeamMember(team.getId(), NimKit.getAccount());
            if (teamMember != null) {
                return teamMember.getType() == TeamMemberType.Owner;
            }
        }
        return false;
    }

    private static void notificationAuthForKickMemberManager(IMMessage message){
        TeamCache.getInstance().getTeamMember(message.getSessionId(), NimKit.getAccount());
    }

    /**
     * An empty tid is not added to pendingTeamIds, but the remote event under group 20000 is still
     * sent, with that tid as payload.
     */
    private static void handleTeamRemove(int event, String tid) {
        TeamCache teamCache = TeamCache.getInstance();
        if (!TextUtils.isEmpty(tid)) {
            teamCache.pendingTeamIds.add(tid);
        }
        RemoteSender.sendRemote(20000,
                event, tid);
    }

    public static MessageClickHandler getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(MessageClickHandler listener) {
        sessionListener = listener;
    }

    /**
     * P2P sessions open P2PMessageActivity with the trigger flag. Team sessions ignore trigger.
     * Any other session type opens nothing.
     */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType, SessionConfig config, boolean trigger) {
        if (sessionType == SessionTypeEnum.P2P) {
            P2PMessageActivity.start(context, id, config, trigger);
        } else if (sessionType == SessionTypeEnum.Team) {
            TeamMessageActivity.launch(context, id, config);
        }
    }

    // only can be team message activity
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType, SessionConfig config, final Class<? extends Activity> backToClass) {
        // Any session type other than Team is silently ignored; null is passed as the last launch
        // argument.
        if (sessionType == SessionTypeEnum.Team) {
            TeamMessageActivity.launchWithBackTarget(context, id, config, backToClass, null);
        }
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimKit.account = account;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends BaseMessageItem> vh) {
        // Maps an attachment class to the message item view class used to display it.
        AttachmentViewRegistry.register(attach, vh);
    }

    public static void registerTipMsgViewHolder(Class<? extends BaseMessageItem> viewHolder) {
        // Sets the registry's default view class.
        AttachmentViewRegistry.setDefaultViewClass(viewHolder);
    }

    /**
     * The first call builds and caches the options. Every later call returns the same object but
     * replaces mNosTokenSceneConfig with a newly built one.
     */
    public static final SDKOptions getSDKOptions() {
        if (options == null) {
            options = new SDKOptions();
            // 如果将新消息通知提醒托管给SDK完成，需要添加以下配置。
            options.statusBarNotificationConfig = NotificationConfigHelper.newConfig();
            String sdkDir = StoragePaths.getSdkDir();
            // The SDK storage root is overridden only when StoragePaths yields a non-empty
            // directory; otherwise the SDK keeps its own default.
            if (!TextUtils.isEmpty(sdkDir)) {
                LogUtil.logVerbose("storage", "sdkStoragePath=" + sdkDir);
                options.sdkStorageRootPath = sdkDir;
            }
            options.databaseEncryptKey = "";
            options.appKey = BuildInfo.getAppKey();

            options.preloadAttach = false;
            // Ties the SDK thumbnail size to the maximum height that FileThumbHolder uses.
            options.thumbnailSize = FileThumbHolder.getMaxHeight();
            // 这里设置NIMSDK提供的用户信息
            options.userInfoProvider = new UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String account) {
                    return NimKit.getUserInfo(account);
                }

                @Override
                public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
                    String nick = null;
                    if (sessionType == SessionTypeEnum.P2P) {
                        nick = DisplayNameHelper.getDisplayName(account, SessionTypeEnum.P2P);
                    } else if (sessionType == SessionTypeEnum.Team) {
                        nick = TeamNameHelper.getTeamName(sessionId);
                    }
                    // An empty name is turned into null, as is the result for any session type
                    // other than P2P or Team.
                    return TextUtils.isEmpty(nick) ? null : nick;
                }

                @Override
                public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String id) {
                    return getAvatarBitmap(sessionType, id);
                }
            };
            options.messageNotifierCustomization = new MessageNotifierCustomization() {
                @Override
                public String makeNotifyContent(String nick, IMMessage message) {
                    return NotificationContentHelper.handleMessageNotice(message, true);
                }

                @Override
                public String makeTicker(String nick, IMMessage message) {
                    // The ticker reuses the notification body text; the nick argument is not used
                    // in either.
                    return makeNotifyContent(nick, message);
                }

                @Override
                public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
                    // The tip is built from the message's own sender, not from the revokeAccount
                    // argument.
                    return NotificationContentHelper.getRevokeTipContent(item, item.getFromAccount());
                }
            };
            options.sessionReadAck = true;
            options.mixPushConfig = buildMixPushConfig();
            options.checkManifestConfig = false;
            options.mNosTokenSceneConfig = createNosTokenScene();
            ServerAddresses dynamicConfig = new ServerAddresses();
            // 判定服务器地址，可以在这里更新服务器地址Config
            if (!EnvHolder.isReleaseBuild()) {
                dynamicConfig.publicKey = "";
                dynamicConfig.lbs = "";
                dynamicConfig.defaultLink = "";
                dynamicConfig.nosSupportHttps = false;
                dynamicConfig.nosUploadLbs = "http://203.0.113.10:10081/lbs/noslbs.jsp";
                dynamicConfig.nosDownloadUrlFormat = "203.0.113.10:10080/{bucket}/{object}";
                dynamicConfig.nosUploadDefaultLink = "http://203.0.113.10:10080";
                options.serverConfig = dynamicConfig;
                options.useAssetServerAddressConfig = false;
            }
        } else {
            options.mNosTokenSceneConfig = createNosTokenScene();
        }

        return options;
    }

    /**
     * A new config is built on every call, with two custom scenes: "audio" with 0 and "file" with
     * NotifyIds.fileSceneExpireDays.
     */
    private static NosTokenSceneConfig createNosTokenScene() {
        NosTokenSceneConfig mNosTokenSceneConfig = new NosTokenSceneConfig();
        mNosTokenSceneConfig.appendCustomScene("audio", 0);
        mNosTokenSceneConfig.appendCustomScene("file", NotifyIds.fileSceneExpireDays);
        return mNosTokenSceneConfig;
    }

    /**
     * Fills app id, app key and certificate name fields for the third-party push channels that the
     * SDK's mix-push support reads.
     */
    private static MixPushConfig buildMixPushConfig() {
        // 第三方推送配置
        MixPushConfig pushConfig = new MixPushConfig();
        pushConfig.xmAppId = "";
        pushConfig.xmAppKey = "";
        pushConfig.xmCertificateName = "AppMiPush";
        pushConfig.hwCertificateName = "AppHwPush";
        pushConfig.mzAppId = "";
        pushConfig.mzAppKey = "";
        pushConfig.mzCertificateName = "AppMzPush";
        return pushConfig;
    }

    /**
     * Forwarded only when DisplayNameHelper.notifier is set; otherwise the change is dropped.
     */
    public static void notifyUserInfoChanged(List<String> accounts) {
        if (DisplayNameHelper.notifier != null) {
            DisplayNameHelper.notifier.onUserInfoChanged(accounts);
        }
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_stat_notify_msg;
    }
}
