/*
 * Routes the app's Remote events (HTTPS responses, server pushes, urgent notices and a
 * cache-rebuild signal) to the table helpers, caches, preferences and follow-up requests each one
 * affects. A single RemoteDispatcher, built with an anonymous filter, receives every event, either
 * through dispatch or queued by postRemote on the single executor. The filter switches on r.what
 * and then on the action. HTTPS responses go to handleHttpsTrans. On success it stores the payload
 * and often saves a timetag that later incremental requests read back. On failure it handles the
 * batch user queue, account logout and favorite overflow. Push events under 7000 need a stored
 * account and mostly trigger refetches, local updates or logout.
 */
package im.yixin.qiye.common.content;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.cache.CacheManager;
import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.codes.NotifyIds;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.model.dao.table.DepartmentTableHelper;
import im.yixin.b.qiye.model.dao.table.NoticesTableHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactStatusCache;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.RequestContactCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.login.manager.LoginPrefsSaver;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.login.manager.LoginSyncGate;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.b.qiye.module.settings.config.SettingsState;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.teamsns.cache.FeedDraftCache;
import im.yixin.b.qiye.module.teamsns.cache.TopicListCache;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsMsgCountManager;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.telemeeting.TelConHelp;
import im.yixin.b.qiye.module.todo.data.source.AlarmManager;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.LabelsRemote;
import im.yixin.b.qiye.module.todo.data.source.MessageManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.b.qiye.module.webview.FNUrlUtil;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.importantnotice.Notice;
import im.yixin.b.qiye.module.work.importantnotice.NoticeCache;
import im.yixin.b.qiye.module.work.importantnotice.SyncIMPNotice;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.GetBatchUserInfoReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutFeedReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateMobileReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.res.ContactResInfo;
import im.yixin.b.qiye.network.http.res.FavorDeleteResInfo;
import im.yixin.b.qiye.network.http.res.FavorListResInfo;
import im.yixin.b.qiye.network.http.res.FetchFavorResInfo;
import im.yixin.b.qiye.network.http.res.GetBetchUserInfoListResInfo;
import im.yixin.b.qiye.network.http.res.GetBindEmailResInfo;
import im.yixin.b.qiye.network.http.res.GetChildByDepIdResInfo;
import im.yixin.b.qiye.network.http.res.GetCompanyConfigResInfo;
import im.yixin.b.qiye.network.http.res.GetDepartmentResInfo;
import im.yixin.b.qiye.network.http.res.GetFeedbackUnreadResInfo;
import im.yixin.b.qiye.network.http.res.GetFrequentUserListResInfo;
import im.yixin.b.qiye.network.http.res.GetFrequentUserListResInfo.FrequenResItem;
import im.yixin.b.qiye.network.http.res.GetImportantNoticeResInfo;
import im.yixin.b.qiye.network.http.res.GetRemarkResInfo;
import im.yixin.b.qiye.network.http.res.GetRemarkResInfo.RemarkItem;
import im.yixin.b.qiye.network.http.res.GetUserInfoListResInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoResInfo;
import im.yixin.b.qiye.network.http.res.GetUserStatusResInfo;
import im.yixin.b.qiye.network.http.res.GetVisiblePermissionResInfo;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;
import im.yixin.b.qiye.network.http.res.InlineGetBindInfoResInfo;
import im.yixin.b.qiye.network.http.res.SetRemarkResInfo;
import im.yixin.b.qiye.network.http.res.StickerDeleteResInfo;
import im.yixin.b.qiye.network.http.res.StickerItemResInfo;
import im.yixin.b.qiye.network.http.res.StickersResInfo;
import im.yixin.b.qiye.network.http.res.TSCountResInfo;
import im.yixin.b.qiye.network.http.res.TSGetTopicListResInfo;
import im.yixin.b.qiye.network.http.res.UsersStatus;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.fnpush.msg.FavorChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushAppRedMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushContactListChange;
import im.yixin.b.qiye.nim.fnpush.msg.PushEmailBindStateMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushKickOutMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushSetNickNameMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelFailureMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelStartMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUpdateFrequentContactMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserModifyMyInfoMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserModifyPWMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushUserStateChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.RemoveMobileMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskMsg;
import im.yixin.b.qiye.nim.fnpush.msg.TaskNotificationMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lazily created singleton whose one field of real work is the dispatcher; getInstance is the only
 * way to reach it, because the constructor is private.
 */
public final class ContactRemoteDispatcher {

    /**
     * Null until the first getInstance call, then reused for every later call.
     */
    private static ContactRemoteDispatcher instance;

    /**
     * Creates the instance on the first call and returns that same object on every call after it.
     */
    public static ContactRemoteDispatcher getInstance() {
        if (instance == null) {
            instance = new ContactRemoteDispatcher();
        }
        return instance;
    }

    /**
     * Private, so no second dispatcher can be built outside getInstance.
     */
    private ContactRemoteDispatcher() {
    }

    /**
     * 实时消息分发器
     */
    RemoteDispatcher dispatcher = new RemoteDispatcher(new RemoteDispatcher.RemoteFilter() {

        // Returns false for a null event, for a 2000 or 7000 event that fails its login check, and
        // for every 92000 event. Returns true for 3000 events, for any unlisted what, and for
        // handled 7000 pushes. For 2000 it returns whatever handleHttpsTrans yields, or true when
        // that throws.
        @Override
        public final boolean accept(Remote r) {
            // A null event is rejected before any field is read.
            if (null == r) {
                return false;
            }

            boolean ret;

            // r.what picks the event family: 2000 for HTTPS responses, 3000 for urgent notices,
            // 7000 for server pushes, 92000 for cache rebuilds; anything else is accepted without
            // work.
            switch (r.what) {
                case 2000: {
                    final FNHttpsTrans trans = (FNHttpsTrans) r.getObject();

                    // 该trans是无效trans，丢弃
                    // cmd大于等于400的请求需要已登录才处理
                    final boolean isLogin = trans != null && (!TextUtils.isEmpty(FNPreferences.ACCOUNT.getString(null)) || trans.getCmd() < 400);
                    // With no stored account, a trans with cmd 300 still passes because 300 is
                    // below 400, while cmd 438 is dropped; a null trans is always dropped.
                    if (!isLogin) {
                        return false;
                    }

                    // Any exception from handling is written onto the trans as resCode -1 with a
                    // failure message, and the event still counts as accepted, so the failure
                    // travels with the trans instead of escaping accept.
                    try {
                        ret = handleHttpsTrans(trans);
                    } catch (Exception e) {
                        trans.setResCode(-1);
                        trans.setResMsg("处理结果失败");
                        ret = true;
                    }
                    break;
                }

                // Only the five actions 3026 to 3030 do anything here, and all of them go to
                // UrgeManager with the whole Remote; other 3000 actions are accepted untouched.
                case 3000: {
                    ret = true;

                    switch (r.action) {
                        // 紧急ntf
                        case 3026:
                        case 3027:
                        case 3028:
                        case 3029:
                        case 3030:
                            UrgeManager.getInstance().handleRemote(r);
                            break;
                    }
                    break;
                }

                // ret is set to true up front, so once the login check passes every push,
                // including an unlisted action, is accepted.
                case 7000: {
                    ret = true;
                    final NimTrans nim = (NimTrans) r.getObject();

                    // Unlike the HTTPS branch there is no cmd exemption: every push needs a
                    // non-empty stored account and a non-null NimTrans.
                    final boolean isLogin = nim != null && !TextUtils.isEmpty(FNPreferences.ACCOUNT.getString(null));

                    if (!isLogin) {
                        LogUtil.logBase("failed # valid trans");
                        return false;
                    }

                    // Each case casts getResData to the payload type for that action; actions
                    // without a case are accepted with no side effect.
                    final int action = nim.getAction();
                    switch (action) {
                        // Checks are ordered: type 2 logs out with code 6 whatever uids are
                        // listed. Otherwise state 2 with the current account among the uids logs
                        // out with code 2. Any other change refetches the user list from the
                        // stored contact timetag, 0 when none is stored.
                        case 7001: {
                            PushUserStateChangeMsg storeData = (PushUserStateChangeMsg) nim.getResData();
                            ArrayList<String> deleteFlagUids = storeData.getUids();

                            if (storeData.getType() == 2) {
                                // 移除退出
                                LoginFlow.logout(6);

                            } else if (storeData.getState() == 2 && deleteFlagUids.contains(UserSession.getAccount())) {
                                LoginFlow.logout(2);

                            } else {
                                // This reads the same LAST_UPDATE_CONTACT_TIMETAG preference that
                                // the 2010 response handler uses to decide whether a load is the
                                // first one.
                                FNHttpClient.getUserList(AccountPrefs.getCompanyId(),
                                        FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L));
                            }
                            break;
                        }
                        // Client 8 with flag 1 logs out with code 5, any client other than 1 logs
                        // out with code 0, and client 1 is ignored; for example client 8 with flag
                        // 0 falls to the second test and logs out with code 0.
                        case 7002: {
                            PushUserModifyPWMsg storeData = (PushUserModifyPWMsg) nim.getResData();
                            if (storeData.getClient() == 8 && storeData.getFlag() == 1) {
                                LoginFlow.logout(5);
                            } else if (storeData.getClient() != 1) {
                                LoginFlow.logout(0);
                            }
                            break;
                        }
                        // An empty updateUid means the change was to the current user, so the own
                        // account is refetched; otherwise the named user's info is requested.
                        case 7003: {
                            PushUserModifyMyInfoMsg storeData = (PushUserModifyMyInfoMsg) nim.getResData();
                            String account = TextUtils.isEmpty(storeData.getUpdateUid()) ? UserSession.getAccount() :
                                    storeData.getUpdateUid();
                            FNHttpClient.getUserInfo(account, null);
                            break;
                        }

                        // Refetches the app list for the current account; the push carries no
                        // payload that is read.
                        case 7005: {
                            FNHttpClient.getAppList(UserSession.getAccount());
                            break;
                        }

                        // Removes one notice row by its id, then rebuilds the notice message with
                        // false. Action 7007 below upserts a notice and passes true instead.
                        case 7006: {
                            SyncIMPNotice data = (SyncIMPNotice) nim.getResData();
                            NoticesTableHelper.deleteById(data.getId());
                            NoticeCache.createMsgAndSendNotify(false);

                            break;
                        }
                        case 7007: {
                            // The pushed Notice itself is stored, so no refetch is needed before
                            // the notice message is rebuilt.
                            Notice data = (Notice) nim.getResData();
                            NoticesTableHelper.insertOrUpdate(data);
                            NoticeCache.createMsgAndSendNotify(true);
                            break;
                        }
                        case 7008: {
                            // 主动推送红点
                            PushAppRedMsg data = (PushAppRedMsg) nim.getResData();
                            // Type 0 raises the local feed unread count only when the sender
                            // differs from the own NimKit account, so one's own post adds nothing.
                            // Type 1 asks the server for fresh counts instead, and other types are
                            // ignored.
                            final int type = data.getType();
                            if (type == 0 && !TextUtils.equals(NimKit.getAccount(), data.getFromAccount())) {
                                TeamsnsMsgCountManager.getInstance().addFeedUnreadCount();
                            } else if (type == 1) {
                                // 说说有更新
                                TeamsnsProtocol.getInstance().getCount(0, false, true);
                            }
                            break;
                        }

                        case 7010: {
                            // Conference start and failure pushes are handed straight to
                            // TelConHelp, which builds the matching notification from the pushed
                            // data.
                            PushTelStartMsg data = (PushTelStartMsg) nim.getResData();
                            TelConHelp.sendNotification(data);
                            break;
                        }
                        case 7011: {
                            PushTelFailureMsg data = (PushTelFailureMsg) nim.getResData();
                            TelConHelp.sendErrorNotification(data);
                            break;
                        }

                        case 7016: {
                            PushEmailBindStateMsg data = (PushEmailBindStateMsg) nim.getResData();
                            // Flag 0 clears the email recent contact first. In every case the
                            // inline bind info is re-requested, keyed by the current user's email
                            // as held in the contacts cache.
                            if (data.getFlag() == 0) {
                                EmailHelper.deleteRecentContact();
                            }

                            String email = ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount());
                            FNHttpClient.getInlineBindInfo(email);
                            break;
                        }

                        case 7017: {
                            // Applies the pushed remark and stores its update time, the same two
                            // writes the 2073 response makes, so later remark list requests start
                            // after this change.
                            PushSetNickNameMsg remoteData = (PushSetNickNameMsg) nim.getResData();
                            ContactTableHelper.updateRemarkName(remoteData.getGuid(), remoteData.getRemark());
                            AccountPrefs.setUpdateRemarkListTime(remoteData.getUpdateTime());
                            break;
                        }

                        case 7018: {
                            PushKickOutMsg data = (PushKickOutMsg) nim.getResData();
                            // Kick-out types 1, 2 and 3 map to logout codes 6, 7 and 8; any other
                            // type is ignored and the session stays.
                            switch (data.getType()) {
                                case 1:
                                    LoginFlow.logout(6);
                                    break;
                                case 2:
                                    LoginFlow.logout(7);
                                    break;
                                case 3:
                                    LoginFlow.logout(8);
                                    break;
                            }
                            break;
                        }
                        case 7019: {
                            // Only a refetch of the collected sticker list; the push payload is
                            // not read.
                            StickerHelper.getCollectStickersRequest();
                            break;
                        }

                        case 7020: {
                            PushUpdateFrequentContactMsg data = (PushUpdateFrequentContactMsg) nim.getResData();
                            // Special contacts are not rows in the contact table, so their state
                            // is kept in a JSON map in preferences keyed by guid. Ordinary
                            // contacts are updated in the table. The frequent-list timetag is
                            // saved in both cases.
                            if (SpecialContactEnum.isSpecialContact(data.getGuid())) {
                                JSONObject jsonObject = JSONObject.parseObject(AccountPrefs.getSpecialOftenContact());
                                jsonObject.put(data.getGuid(), data.getState());
                                String value = jsonObject.toJSONString();
                                FNPreferences.SPECIAL_OFTEN_CONTACT.put(value);
                            } else {
                                ContactTableHelper.updateOftenContact(data.getGuid(), data.getState());
                            }
                            AccountPrefs.setUpdateFrequentListTime(data.getUpdateTime());
                            break;
                        }

                        case 7022: {
                            // The instanceof test guards the cast, so a payload of any other type
                            // is skipped without error.
                            if (nim.getResData() instanceof UsersStatus) {
                                ContactStatusCache.getInstance().handleUsersStatusPush((UsersStatus) nim.getResData());
                            }

                            break;
                        }

                        case 7023: {
                            FavorChangeMsg msg = (FavorChangeMsg) nim.getResData();
                            // A null message or a client that FavorHelper.filterPush rejects skips
                            // the fetch, so only the remaining changes trigger a favorites
                            // refetch.
                            if (msg != null && !FavorHelper.filterPush(msg.getClient())) {
                                FNHttpClient.fetchFavor();
                            }
                            break;
                        }

                        case 7029: {
                            // Requests the company config again; the push itself carries no fields
                            // that are read.
                            FNHttpClient.getCompanyCongig(UserSession.getCompanyId());
                            break;
                        }
                        case 7032: {
                            PushContactListChange data = (PushContactListChange) nim.getResData();
                            // Flag 1 zeroes the department timetag before the requests below, so a
                            // department fetch in this same push starts from 0. For example flag 1
                            // with type 1 resets it but requests only users, leaving the reset for
                            // the next department fetch.
                            if (data.getFlag() == 1) {
                                AccountPrefs.setLastUpdateDepartmentTime(0L);
                            }
                            // Type 0 fetches departments then users, type 1 users only, type 2
                            // departments only; other types fetch nothing.
                            switch (data.getType()) {
                                case 0:
                                    FNHttpClient.getDepaetmentList(UserSession.getCompanyId(),
                                            FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.getLong(0L));
                                    FNHttpClient.getUserList(
                                            AccountPrefs.getCompanyId(),
                                            FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L));
                                    break;
                                case 1:
                                    FNHttpClient.getUserList(
                                            AccountPrefs.getCompanyId(),
                                            FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L));
                                    break;
                                case 2:
                                    FNHttpClient.getDepaetmentList(UserSession.getCompanyId(),
                                            FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.getLong(0L));
                                    break;
                            }
                            break;
                        }
                        case 7033: {
                            // Refetches visible permission with no argument, unlike the 2010
                            // handler, which passes 0L.
                            FNHttpClient.getVisiblePermission();
                            break;
                        }
                        case 7034: {
                            RemoveMobileMsg data = (RemoveMobileMsg) nim.getResData();
                            // Client 1 is ignored. Otherwise an account of type 2, read with
                            // default 1, is logged out with code 11, the same code the 2009
                            // handler uses when such an account has no bound mobile; other
                            // accounts just refetch their own info.
                            if (data.getClient() != 1) {
                                if (FNPreferences.ACCOUNT_TYPE.getInt(1) == 2) {
                                    LoginFlow.logout(11);
                                } else {
                                    FNHttpClient.getUserInfo(UserSession.getAccount(), null);
                                }
                            }
                            break;
                        }
                        case 7035: {
                            TaskMsg data = (TaskMsg) nim.getResData();
                            // Type 4 runs both the type 1 and type 3 requests; unlisted types
                            // request nothing.
                            switch (data.getType()) {
                                case 1: // 任务
                                    TasksRemote.getTasks();
                                    break;
                                case 2: // 标签
                                    LabelsRemote.getLabels();
                                    break;
                                case 3: // 发布者
                                    FNHttpClient.fetchUnreadTaskMessages();
                                    break;
                                case 4: // 任务+发布者
                                    TasksRemote.getTasks();
                                    FNHttpClient.fetchUnreadTaskMessages();
                                    break;
                            }

                            // A non-zero action adds a message alarm whatever the type was,
                            // including types with no refetch.
                            if (data.getAction() != 0) {
                                AlarmManager.getInstance().addMsgAlarm(data);
                            }
                            break;
                        }
                        case 7036: {
                            // The task notification is turned directly into a task alarm; nothing
                            // is fetched.
                            TaskNotificationMsg msg = (TaskNotificationMsg) nim.getResData();
                            AlarmManager.getInstance().addTaskAlarm(msg);
                            break;
                        }
                    }

                    break;
                }
                // Every 92000 event returns false. Action 92001 additionally rebuilds all caches,
                // and other actions do nothing.
                case 92000: {
                    ret = false;
                    switch (r.action) {
                        case 92001:
                            CacheManager.rebuildCaches();
                            break;

                        default:
                            break;
                    }
                    break;
                }

                default: {
                    // Events of any unlisted family are accepted with no work.
                    ret = true;
                    break;
                }
            }

            return ret;
        }
    }
    );

    /**
     * 处理http响应结果
     */
    final boolean handleHttpsTrans(FNHttpsTrans trans) {
        // ret starts false and is set true on every success, so a success action without a case
        // still returns true. 2026 returns false early. On failure, 2081 leaves ret false, the
        // account logout path returns false, and all other failures return true.
        boolean ret = false;
        // 根据协议结果处理
        if (trans.isSuccess()) {
            ret = true;
            // Cases key on trans.getAction(), while the failure branch below keys mostly on
            // trans.getCmd().
            switch (trans.getAction()) {
                // 响应获取用户信息
                case 2009: {
                    // The contacts are written to the table before either cache is updated. A null
                    // user gives a null account, which takes the not-active path, so the later
                    // getUser() calls only run when a user is present.
                    final GetUserInfoResInfo res = (GetUserInfoResInfo) trans.getResData();
                    final List<Contact> contacts = GetUserInfoResInfo.convert2Contact(res);

                    String account = res.getUser() != null ? res.getUser().getUserId() : null;
                    ContactTableHelper.insertOrUpdate(contacts);
                    // An empty user id or "0" marks someone outside the address book; they go to
                    // the not-active cache rather than the main contact cache.
                    if (TextUtils.isEmpty(account) || TextUtils.equals(account, "0")) {

                        // 非通讯录用户
                        ContactsDataCache.getInstance().addOrUpdateNotActiveContact(contacts, false);
                    } else {
                        // 通讯录用户
                        ContactsDataCache.getInstance().addOrUpdateContact(contacts, false, false);
                        // The remaining steps run only when the response is about the logged-in
                        // user, whose config bits and login identifiers are refreshed.
                        if (UserSession.getAccount().equals(res.getUser().getUserId())) {
                            GetUserInfoResInfo.ConInfo contactDetail = res.getContactDetail();

                            String bits = res.getUser().getBits();
                            FNPreferences.USER_CONFIG.put(bits);

                            // ACCOUNT_TYPE defaults to 1. For type 2 the app account becomes the
                            // country code and mobile joined by a dash, so "86" and "123456" give
                            // "86-123456". With no bound mobile the user is logged out with code
                            // 11 instead, and APPACCOUNT is left as it was.
                            if (FNPreferences.ACCOUNT_TYPE.getInt(1) == 2) {
                                if (contactDetail.getIsMobileBind() == 0) {
                                    LoginFlow.logout(11);
                                } else {
                                    final String countryCode = contactDetail.getCountryCode();
                                    final String mobile = contactDetail.getBindMobile();
                                    final String mobileAccount = countryCode + "-" + mobile;
                                    FNPreferences.APPACCOUNT.put(mobileAccount);
                                }
                            } else {
                                String email = contactDetail.getEmail();
                                FNPreferences.APPACCOUNT.put(email);
                            }

                            // These writes run after a possible logout as well. Any bind value
                            // other than 1 is stored as false.
                            int isMobileBind = contactDetail.getIsMobileBind();
                            FNPreferences.IS_MOBILE_BIND.put(isMobileBind == 1);
                            FNPreferences.IS_EMAIL_BIND.put(contactDetail.getIsEmailBind() == 1);
                            final String code = contactDetail.getCountryCode();
                            final String mobile = contactDetail.getBindMobile();
                            // The login account is saved from the bound mobile fields for both
                            // account types, not only for type 2.
                            LoginPrefsSaver.saveLoginAccount(code, mobile);
                        }
                    }
                    break;
                }

                // 响应请求通知人列表
                case 2010: {
                    final GetUserInfoListResInfo resInfo = (GetUserInfoListResInfo) trans.getResData();
                    final String defaultIconUrl = resInfo.getIcons();
                    // A null icon URL leaves the stored default as it is, while any non-null value
                    // replaces it.
                    if (null != defaultIconUrl) {
                        FNPreferences.DEFAULT_ICON_URL.put(defaultIconUrl);
                    }
                    final List<ContactResInfo> infos = resInfo.getCl();

                    // If the new contacts call for it, visible permission is refetched from 0.
                    if (VisiblePermissionHelper.checkRefreshPermission(infos)) {
                        FNHttpClient.getVisiblePermission(0L);
                    }
                    // isFirst is read from the stored timetag before this response's timetag is
                    // saved; a stored 0, or no value, counts as the first load.
                    boolean isFirst = FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L) == 0L;

                    AccountPrefs.setLastUpdateContactTime(resInfo.getTimetag());
                    ContactTableHelper.updateUserContact(resInfo, isFirst);

                    // 请求常用联系人列表
                    long updateTimeTag = FNPreferences.UPDATE_FREQUENT_LIST_TIMETAG.getLong(0);
                    // On a first load the frequent list timetag is reset to 0, so that list is
                    // refetched from 0 along with the contacts.
                    if (isFirst) {
                        updateTimeTag = 0;
                        AccountPrefs.setUpdateFrequentListTime(updateTimeTag);
                    }
                    FNHttpClient.getFrequentUserList(updateTimeTag);

                    // 请求备注列表信息
                    long updateRemarkTimeTag = FNPreferences.UPDATE_REMARK_LIST_TIMETAG.getLong(0);
                    // The remark list always uses its stored timetag; unlike the frequent list, a
                    // first load does not reset it.
                    FNHttpClient.getRemarkList(updateRemarkTimeTag);

                    // Visibility is applied only when permission info has already been loaded.
                    if (VisiblePermissionHelper.visibleInfo != null) {
                        VisiblePermissionHelper.updateVisiblePermission();
                    }
                    break;
                }
                // 更新用户信息
                case 2011: {
                    // The change is taken from the request data, not the response. Only the first
                    // non-null field, in the order icon, mobile, name, signature, position, sex,
                    // ext, is applied. For example a request carrying both name and signature
                    // updates only the name; sex is used only when it is 1 or 2.
                    final UpdateUserInfoReqInfo updateInfo = (UpdateUserInfoReqInfo) trans.getReqData();

                    final String myId = UserSession.getAccount();
                    // The current user's row is loaded so that one field can be changed and the
                    // whole contact written back.
                    final Contact contact = ContactTableHelper.getContactById(myId, true);

                    if (updateInfo.getIcon() != null) {
                        contact.setIcon(updateInfo.getIcon());
                    } else if (updateInfo.getMobile() != null) {
                        contact.setMobile(updateInfo.getMobile());
                    } else if (updateInfo.getName() != null) {
                        contact.setName(updateInfo.getName());
                    } else if (updateInfo.getSignature() != null) {
                        contact.setSign(updateInfo.getSignature());
                    } else if (updateInfo.getPosition() != null) {
                        contact.setPosition(updateInfo.getPosition());
                    } else if (updateInfo.getSex() != null && (updateInfo.getSex() == 1 || updateInfo.getSex() == 2)) {
                        contact.setSex(updateInfo.getSex());
                    } else if (updateInfo.getExtName() != null) {
                        // An empty ext field starts a new JSON object. Otherwise the stored JSON
                        // is parsed, and extName is set to extValue, replacing any earlier value
                        // under that key.
                        final String extField = contact.getExtField();
                        JSONObject jsonObject;
                        if (TextUtils.isEmpty(extField)) {
                            jsonObject = new JSONObject();
                        } else {
                            jsonObject = JSON.parseObject(extField);
                        }
                        jsonObject.put(updateInfo.getExtName(), updateInfo.getExtValue());
                        contact.setExtField(jsonObject.toJSONString());
                    }

                    // The contact is written to the table and to the cache even when no field
                    // matched.
                    ContactTableHelper.updateUserByUserId(contact);
                    ContactsDataCache.getInstance().addOrUpdateContact(contact);
                    break;
                }

                // 获取指定用户列表状态
                case 2013: {
                    // The whole trans is handed over, so ContactStatusCache reads the request and
                    // response itself.
                    ContactStatusCache.getInstance().updateContactStatus(trans);
                    break;
                }

                // 获取个人状态
                case 2014: {
                    final GetUserStatusResInfo res = (GetUserStatusResInfo) trans.getResData();
                    // Only the status value from the response is kept, as the user's own status.
                    FNPreferences.STATUS.put(res.getValue().getStatus());
                    break;
                }

                // 轻应用列表
                case 2025: {
                    // The app list is saved from the trans; this case falls through to the shared
                    // onCmdReceived call at the end.
                    AppHelper.saveAppList(trans);
                    break;
                }

                case 2026: {
                    // This case calls onCmdReceived itself because the early return skips the
                    // shared call at the end. It also returns false although the request
                    // succeeded.
                    FNUrlUtil.receiveWebAppList(trans); // 接收服务器返回轻应用列表
                    LoginSyncGate.Holder.instance.onCmdReceived(trans.getCmd());
                    return false;
                }

                case 2066: {
                    InlineEmailAuthResInfo resInfo = (InlineEmailAuthResInfo) trans.getResData();
                    // The inline email auth result is handed to EmailProvider to store.
                    EmailProvider.saveEmailAuth(resInfo);
                    break;
                }

                case 2067: {
                    final InlineGetBindInfoResInfo res = (InlineGetBindInfoResInfo) trans.getResData();
                    // The full bind list is kept as a JSON string, and the loaded flag records
                    // that it has been fetched at least once.
                    String emails = JSONObject.toJSONString(res.getAllBind());
                    FNPreferences.BIND_INLINE_MAIL.put(emails);
                    FNPreferences.IS_LOAD_BIND_INLINE_EMAIL.put(true);

                    break;
                }

                // 设置联系人备注
                case 2073: {
                    SetRemarkResInfo resInfo = (SetRemarkResInfo) trans.getResData();
                    // The new remark and its update time are stored, the same writes push 7017
                    // makes.
                    ContactTableHelper.updateRemarkName(resInfo.getGuid(), resInfo.getRemark());
                    AccountPrefs.setUpdateRemarkListTime(resInfo.getUpdateTime());
                    break;
                }

                // 获取常用联系人列表
                case 2074: {
                    final GetFrequentUserListResInfo resInfo = (GetFrequentUserListResInfo) trans.getResData();
                    final List<FrequenResItem> items = resInfo.getItems();
                    // A null or empty list changes nothing, including the frequent-list timetag.
                    if (items != null && items.size() > 0) {
                        // Items are sorted in their natural order, so the last item's update time
                        // becomes the stored timetag.
                        Collections.sort(items);
                        // 保存到数据库
                        JSONObject jsonObject = JSONObject.parseObject(AccountPrefs.getSpecialOftenContact());
                        for (FrequenResItem item : items) {
                            if (SpecialContactEnum.isSpecialContact(item.getGuid())) {
                                jsonObject.put(item.getGuid(), item.getState());
                            } else {
                                ContactTableHelper.updateOftenContact(item.getGuid(), item.getState());
                            }
                        }
                        AccountPrefs.setUpdateFrequentListTime(items.get(items.size() - 1).getUpdateTime());
                        String value = jsonObject.toJSONString();
                        FNPreferences.SPECIAL_OFTEN_CONTACT.put(value);
                    }
                    break;
                }

                // 添加常用联系人
                case 2075: {

                    final GetFrequentUserListResInfo resInfo = (GetFrequentUserListResInfo) trans.getResData();
                    final List<FrequenResItem> items = resInfo.getItems();
                    // This case sets the timetag on every item, so the last item after sorting
                    // wins. An empty list stores no timetag but still writes back the special map
                    // as it was read.
                    Collections.sort(items);
                    JSONObject jsonObject = JSONObject.parseObject(AccountPrefs.getSpecialOftenContact());
                    for (FrequenResItem item : items) {
                        if (SpecialContactEnum.isSpecialContact(item.getGuid())) {
                            jsonObject.put(item.getGuid(), item.getState());
                        } else {
                            ContactTableHelper.updateOftenContact(item.getGuid(), item.getState());
                        }
                        AccountPrefs.setUpdateFrequentListTime(item.getUpdateTime());
                    }
                    String value = jsonObject.toJSONString();
                    FNPreferences.SPECIAL_OFTEN_CONTACT.put(value);
                    break;
                }

                // 删除常用联系人
                case 2076: {

                    // A successful delete needs no local change here and still returns true.
                    break;
                }

                case 2080: {
                    // The collected stickers are updated before the response timetag is saved as
                    // the last emoticon update time.
                    StickersResInfo resInfo = (StickersResInfo) trans.getResData();
                    StickerHelper.updateCollectStickers(resInfo);
                    long timestamp = resInfo.getTimetag();
                    FNPreferences.LAST_EMOTICON_UPDATE_TIME.put(timestamp);
                    break;
                }
                case 2077: {
                    StickerItemResInfo resInfo = (StickerItemResInfo) trans.getResData();
                    // Adds, moves and deletes each apply only the items in their own response to
                    // the collected sticker set.
                    StickerHelper.addCollectStickerItem(resInfo);
                    break;
                }
                case 2079: {
                    StickersResInfo resInfo = (StickersResInfo) trans.getResData();
                    StickerHelper.moveCollectStickers(resInfo);
                    break;
                }
                case 2078: {
                    StickerDeleteResInfo resInfo = (StickerDeleteResInfo) trans.getResData();
                    StickerHelper.deleteCollectStickers(resInfo.getList());
                    break;
                }


                case 2119: {
                    // Unlike 2010, the default icon URL is set only when the stored value is still
                    // "{}" and the response carries a non-null URL.
                    final GetChildByDepIdResInfo resInfo = (GetChildByDepIdResInfo) trans.getResData();
                    final String defaultIconUrl = resInfo.getIcons();
                    if ("{}".equals(AccountPrefs.getDefaultIconUrl()) && defaultIconUrl != null) {
                        FNPreferences.DEFAULT_ICON_URL.put(defaultIconUrl);
                    }

                    List<Department> depList = resInfo.getDeps();
                    List<ContactResInfo> contacts = resInfo.getCl();
                    // Departments are written before contacts. The contacts are stored with 0 as
                    // the second argument, and visibility is then applied with no check for loaded
                    // permission info.
                    DepartmentTableHelper.insertOrUpdate(depList);

                    ContactTableHelper.insertOrUpdateContactInfos(contacts, 0);

                    VisiblePermissionHelper.updateVisiblePermission();
                    break;
                }

                case 2048: {
                    // The notice list is replaced in full: every row is deleted, then the response
                    // list is inserted, then the notice message is rebuilt with false.
                    final GetImportantNoticeResInfo resInfo = (GetImportantNoticeResInfo) trans.getResData();
                    NoticesTableHelper.deleteAll();
                    NoticesTableHelper.insertOrUpdate(resInfo.getList());

                    NoticeCache.createMsgAndSendNotify(false);
                    break;
                }

                case 2118: {
                    final GetDepartmentResInfo resInfo = (GetDepartmentResInfo) trans.getResData();

                    // The timetag is saved before the departments are stored, and visibility is
                    // applied only when permission info is loaded.
                    AccountPrefs.setLastUpdateDepartmentTime(resInfo.getTimetag());
                    DepartmentTableHelper.insertOrUpdate(resInfo.getDeps());

                    if (VisiblePermissionHelper.visibleInfo != null) {
                        DepartmentTableHelper.updateDepartmentVisible(VisiblePermissionHelper.visibleInfo.getV(), VisiblePermissionHelper.visibleInfo.getH());
                    }
                    // Caches are rebuilt only when the response has at least one department. The
                    // department cache is built first, on this thread, and then the contact tree
                    // is built on the cached executor, so this handler does not wait for the tree.
                    if (resInfo.getDeps() != null && resInfo.getDeps().size() > 0) {
                        DepartmentDataCache.getInstance().buildCache();

                        ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ContactTreeCache.getInstance().buildTree();
                            }

                        });
                    }
                    break;
                }

                case 2120: {
                    final GetCompanyConfigResInfo resInfo = (GetCompanyConfigResInfo) trans.getResData();

                    // 是否展示员工人数
                    int isDisplayNum = resInfo.getIsDisplayNum();
                    // Display-count and search switches are stored as the raw integers from the
                    // response.
                    FNPreferences.SHOW_CONTACTS_NUMBER.put(isDisplayNum);
                    int canSearch = resInfo.getCanSearch();
                    FNPreferences.CAN_SEARCH.put(canSearch);

                    // 请求联系人公司字段
                    String value = JSONArray.toJSONString(resInfo.getFields());
                    // The card fields list is kept as a JSON array string.
                    FNPreferences.CARD_FIELDS.put(value);

                    // 任务接收人数
                    int taskReceiverLimit = resInfo.getTaskReceiverLimit();
                    FNPreferences.TASK_RECEIVER_LIMIT.put(taskReceiverLimit);

                    // A zero fileExpire leaves fileSceneExpireDays at 0; any other value is stored
                    // one higher than fileExpireDays. For example, 7 gives fileSceneExpireDays 8 and
                    // fileExpireDays 7.
                    NotifyIds.fileSceneExpireDays = resInfo.getFileExpire() == 0 ? 0 : resInfo.getFileExpire() + 1;
                    NotifyIds.fileExpireDays = resInfo.getFileExpire();

                    NimKit.getSDKOptions();
                    // The previous watermark value, default 0, is read before the new one
                    // overwrites it, so the change can be computed.
                    int allowWaterMark = FNPreferences.ALLOW_WATER_MARK.getInt(0);

                    int waterMark = resInfo.getWaterMark();
                    FNPreferences.ALLOW_WATER_MARK.put(waterMark);

                    // 按水印配置的变化位通知界面
                    int waterMarkChange = (resInfo.getWaterMark() ^ allowWaterMark) % 4;
                    // The XOR keeps the bits that changed, and % 4 keeps the low two. For example
                    // old 1 and new 3 give 2, which sends 3038, and old 0 and new 3 give 3, which
                    // sends 3039. No change gives 0, and a negative result matches no case, so
                    // nothing is sent for either.
                    switch (waterMarkChange) {
                        case 1:
                            RemoteSender.sendRemote(3000, 3037, null);
                            break;
                        case 2:
                            RemoteSender.sendRemote(3000, 3038, null);
                            break;
                        case 3:
                            RemoteSender.sendRemote(3000, 3039, null);
                            break;
                    }


                    break;
                }

                case 2121: {
                    final GetRemarkResInfo resInfo = (GetRemarkResInfo) trans.getResData();
                    final List<RemarkItem> items = resInfo.getItems();
                    // Same pattern as 2074: a null or empty list changes nothing, and after
                    // sorting the last item's update time becomes the remark-list timetag.
                    if (items != null && items.size() > 0) {
                        Collections.sort(items);
                        // 保存到数据库
                        for (RemarkItem item : items) {
                            ContactTableHelper.updateRemarkName(item.getGuid(), item.getRemark());
                        }
                        AccountPrefs.setUpdateRemarkListTime(items.get(items.size() - 1).getUpdateTime());
                    }
                    break;
                }

                case 2122: {
                    GetVisiblePermissionResInfo result = (GetVisiblePermissionResInfo) trans.getResData();
                    // The visible permission result is handed to VisiblePermissionHelper to save.
                    VisiblePermissionHelper.saveRemoteVisibleInfo(result);
                    break;
                }

                // Task, label and task-message actions are passed whole to their managers, which
                // read the request and response themselves.
                case 2131:
                case 2132:
                case 2133:
                case 2137:
                case 2138:
                case 2139:
                    TasksManager.getInstance().onHttpsComplete(trans);
                    break;
                case 2134:
                case 2135:
                case 2136:
                    LabelsManager.getInstance().onHttpsComplete(trans);
                    break;
                case 2143:
                case 2144:
                    MessageManager.getInstance().onHttpsComplete(trans);
                    break;

                //
                // 说说
                //

                case 2040: {
                    // Feed and related-message unread counts are replaced, not added to. The last
                    // message account is set only when both the message and its object are
                    // present, and the uid is turned into a string.
                    TSCountResInfo result = (TSCountResInfo) trans.getResData();
                    TeamsnsMsgCountManager.getInstance().setFeedUnreadCount(result.getNewFeed());
                    TeamsnsMsgCountManager.getInstance().setMsgUnreadCount(result.getRelated());
                    if (result.getMyLastMsg() != null && result.getMyLastMsg().getObject() != null) {
                        // 设置最新消息
                        TeamsnsMsgCountManager.getInstance().setLastMsgAccount(result.getMyLastMsg().getObject().getUid() + "");
                    }
                    break;
                }
                case 2046: {
                    TSGetTopicListResInfo result = (TSGetTopicListResInfo) trans.getResData();
                    // A null result leaves the topic cache unchanged.
                    if (result != null) {
                        TopicListCache.getInstance().updateCache(result.getTopics());
                    }
                    break;
                }
                // 发布说说
                case 2031: {
                    // The draft id comes from the request, so the posted feed's draft is deleted
                    // only after the server reports success.
                    TSPutFeedReqInfo reqInfo = (TSPutFeedReqInfo) trans.getReqData();
                    FeedDraftCache.getInstance().deleteDraft(reqInfo.getDraftId(), false);
                    break;
                }


                //
                // 绑定email
                //
                case 2052: {
                    GetBindEmailResInfo resInfo = (GetBindEmailResInfo) trans.getResData();
                    // The bound emails are stored as a JSON string with a loaded flag, like the
                    // inline bind list in 2067.
                    String emails = JSONObject.toJSONString(resInfo.getEmails());
                    FNPreferences.BIND_MAIL.put(emails);
                    FNPreferences.IS_LOAD_BIND_EMAIL.put(true);
                    break;
                }

                case 2060: {
                    GetFeedbackUnreadResInfo resInfo = (GetFeedbackUnreadResInfo) trans.getResData();
                    // enabled is true only when unread equals 1, and timestamp records the local
                    // time of this check.
                    SettingsState.getInstance().enabled = resInfo.getUnread() == 1;
                    SettingsState.getInstance().timestamp = System.currentTimeMillis();
                    break;
                }

                case 2071: {
                    // The new mobile is taken from the request and saved as the login account.
                    final UpdateMobileReqInfo reqInfo = (UpdateMobileReqInfo) trans.getReqData();
                    final String code = reqInfo.getCountryCode();
                    final String mobile = reqInfo.getMobile();
                    LoginPrefsSaver.saveLoginAccount(code, mobile);
                    break;
                }

                case 2081: {
                    GetBatchUserInfoReqInfo reqInfo = (GetBatchUserInfoReqInfo) trans.getReqData();
                    GetBetchUserInfoListResInfo res = (GetBetchUserInfoListResInfo) trans.getResData();

                    // The returned contacts go into the cache with true and false as the flags.
                    // Then the requested ids are cleared from the pending queue so the next batch
                    // can start.
                    ContactsDataCache.getInstance().addOrUpdateContact(res.getContacts(), true, false);

                    ArrayList<String> accounts = reqInfo.getUserIds();
                    RequestContactCache.getInstance().removeAndNextRequest(accounts);
                    break;
                }

                case 2089: {
                    FetchFavorResInfo resInfo = (FetchFavorResInfo) trans.getResData();
                    // The favorites timetag is saved before the favorites are updated.
                    long timetag = resInfo.getTimetag();
                    FNPreferences.FETCH_FAVOR_ACTION.put(timetag);
                    FavorHelper.updateFavor(resInfo.getFavors());
                    break;
                }
                case 2088: {
                    // A successful list response clears the over-limit flag, which the cmd 438 and
                    // code 413 failure below sets.
                    FavorHelper.favorExceed(false);
                    FavorListResInfo resInfo = (FavorListResInfo) trans.getResData();
                    if (resInfo != null) {
                        FavorHelper.updateFavor(resInfo.getFavors());
                    }
                    break;
                }
                case 2087: {
                    // 删除消息
                    FavorDeleteResInfo resInfo = (FavorDeleteResInfo) trans.getResData();
                    // Only the favorites listed in the response are removed.
                    FavorHelper.deleteFavor(resInfo.getList());
                    break;
                }
            }
        } else if (trans.getAction() == 2081) {
            // A failed batch request still clears its ids and starts the next batch, so the queue
            // moves on either way; ret stays false here.
            GetBatchUserInfoReqInfo reqInfo = (GetBatchUserInfoReqInfo) trans.getReqData();
            ArrayList<String> accounts = reqInfo.getUserIds();
            RequestContactCache.getInstance().removeAndNextRequest(accounts);
        } else {
            //
            // 异常code协议
            //

            if (trans.getCmd() == 410) {
                // A 410 failure only marks the app status request. Because this test comes first,
                // a cmd 410 failure never reaches the logout branch, even with code 403.
                AppHelper.requestAppStatus = 1;
            } else if (trans.getCmd() >= 400 && (trans.getResCode() == 403 || trans.getResCode() == -108)) { // 且请求的cmd不是登录的cmd
                // 403 被冻结, -108 帐号不存在
                LoginFlow.logout(1);
                // Returns false right after logout, which skips the shared onCmdReceived call at
                // the end.
                return false;
            } else if (trans.getCmd() == 438 && trans.getResCode() == 413) {
                // With cmd 438 and code 413 the favorites are flagged as over the limit, and any
                // list still carried in the response is applied.
                FavorHelper.favorExceed(true);
                FavorListResInfo resInfo = (FavorListResInfo) trans.getResData();
                if (resInfo != null) {
                    FavorHelper.updateFavor(resInfo.getFavors());
                }
            }
            // Every failure that reaches this point, handled or not, returns true.
            ret = true;
        }

        // Runs for every response except the 2026 success and the logout failure, since both
        // return before this line.
        LoginSyncGate.Holder.instance.onCmdReceived(trans.getCmd());
        return ret;
    }

    /**
     * 发送远程事件
     *
     * @param r 抽象化的事件
     */
    public final void dispatch(Remote r) {
        // Hands r to the dispatcher straight from the calling thread, while postRemote defers it
        // to the single executor.
        dispatcher.dispatch(r);
    }

    /**
     * 发送远程事件,交由执行器异步转发
     *
     * @param r 抽象化的事件
     */
    public final void postRemote(final Remote r) {
        // The dispatcher is captured now, and r is handled later on the executor. The call returns
        // before r is handled.
        ExecutorManager.getInstance().singleExecutor.execute(new DispatchTask(dispatcher, r));
    }
}
