/*
 * Builds request objects for the app's HTTPS endpoints, wraps each one in its own transaction type
 * and passes that transaction to one of the dispatch methods at the end of the class. Most
 * builders fill in a request, create the transaction, sometimes call setPreDo(false), call send
 * and return the transaction so the caller can later pass it to cancel. send queues work through
 * HttpTaskManager and syncSend runs a task on the calling thread. sendBg first builds a background
 * record, so the request can be stored through BgRequestHelper when the device is offline, and
 * createBgTrans turns a stored command code and JSON body back into a transaction. The only state
 * shared outside the transactions is AppHelper.requestAppStatus and the timetags read from
 * FNPreferences.
 */
package im.yixin.b.qiye.network.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.DeviceUtils;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.HttpsOKFoPostSyncTask;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.sticker.model.CollectStickerInfo;
import im.yixin.b.qiye.module.sticker.model.CollectStickerInfoJsonModel;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Message;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.workstatus.WorkStatus;
import im.yixin.b.qiye.network.bgexec.BgRequestHelper;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.AddCollectStickerReqInfo;
import im.yixin.b.qiye.network.http.req.AddFavorReqInfo;
import im.yixin.b.qiye.network.http.req.AddTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.BatSetSessionTopReqInfo;
import im.yixin.b.qiye.network.http.req.BindAccountReqInfo;
import im.yixin.b.qiye.network.http.req.BindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.BindMailAccountReqInfo;
import im.yixin.b.qiye.network.http.req.BizLoginReqInfo;
import im.yixin.b.qiye.network.http.req.CancelWebLoginReqInfo;
import im.yixin.b.qiye.network.http.req.CheckAddAdminsReqInfo;
import im.yixin.b.qiye.network.http.req.CheckAddMemberToGroupReqInfo;
import im.yixin.b.qiye.network.http.req.CheckChangeOwnerReqInfo;
import im.yixin.b.qiye.network.http.req.CheckCreateGroupReqInfo;
import im.yixin.b.qiye.network.http.req.CheckSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.req.CreateFeedbackReqInfo;
import im.yixin.b.qiye.network.http.req.CreateUserReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteCollectStickerReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteFavorReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteLabelReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.DeleteTaskReqInfo;
import im.yixin.b.qiye.network.http.req.ElearningSignReqInfo;
import im.yixin.b.qiye.network.http.req.FetchFavorReqInfo;
import im.yixin.b.qiye.network.http.req.FetchLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.FetchSpecialContactMessageReqInfo;
import im.yixin.b.qiye.network.http.req.FetchSupervisionReqInfo;
import im.yixin.b.qiye.network.http.req.FetchTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.FetchTasksReqInfo;
import im.yixin.b.qiye.network.http.req.FetchUnreadTaskMessagesReqInfo;
import im.yixin.b.qiye.network.http.req.FetchWorkStatusReqInfo;
import im.yixin.b.qiye.network.http.req.FindPWReqInfo;
import im.yixin.b.qiye.network.http.req.GetAppListReqInfo;
import im.yixin.b.qiye.network.http.req.GetBatchUserInfoReqInfo;
import im.yixin.b.qiye.network.http.req.GetBindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.GetChildByDepIdReqInfo;
import im.yixin.b.qiye.network.http.req.GetCollectStickersReq;
import im.yixin.b.qiye.network.http.req.GetCompanyConfigReqInfo;
import im.yixin.b.qiye.network.http.req.GetDepartmentReqInfo;
import im.yixin.b.qiye.network.http.req.GetFeedbackUnreadReqInfo;
import im.yixin.b.qiye.network.http.req.GetFrequentUserListReqInfo;
import im.yixin.b.qiye.network.http.req.GetImportantNoticeInfo;
import im.yixin.b.qiye.network.http.req.GetInfoUserListReqInfo;
import im.yixin.b.qiye.network.http.req.GetQRCodeReqInfo;
import im.yixin.b.qiye.network.http.req.GetRemarkNameReqInfo;
import im.yixin.b.qiye.network.http.req.GetTicketReqInfo;
import im.yixin.b.qiye.network.http.req.GetUpgradeReqInfo;
import im.yixin.b.qiye.network.http.req.GetUserActiveStatusReqInfo;
import im.yixin.b.qiye.network.http.req.GetUserInfoReqInfo;
import im.yixin.b.qiye.network.http.req.GetUserStatusReqInfo;
import im.yixin.b.qiye.network.http.req.GetVisiblePermissionReqInfo;
import im.yixin.b.qiye.network.http.req.InlineBindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.InlineEmailAuthReqInfo;
import im.yixin.b.qiye.network.http.req.InlineGetBindInfoReqInfo;
import im.yixin.b.qiye.network.http.req.InlineUnBindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.InviteActiveReqInfo;
import im.yixin.b.qiye.network.http.req.IsMobileVisibleReqInfo;
import im.yixin.b.qiye.network.http.req.LoginReqInfo;
import im.yixin.b.qiye.network.http.req.QueryWebListReqInfo;
import im.yixin.b.qiye.network.http.req.RemoveMobileReqInfo;
import im.yixin.b.qiye.network.http.req.ResetQRCodeReqInfo;
import im.yixin.b.qiye.network.http.req.SearchUserListReqInfo;
import im.yixin.b.qiye.network.http.req.SendCodeReqInfo;
import im.yixin.b.qiye.network.http.req.SendSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import im.yixin.b.qiye.network.http.req.SetBusyReqInfo;
import im.yixin.b.qiye.network.http.req.SetFrequentUserReqInfo;
import im.yixin.b.qiye.network.http.req.SetRemarkNameReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskMsgReadReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskStatusReqInfo;
import im.yixin.b.qiye.network.http.req.TSCountReqInfo;
import im.yixin.b.qiye.network.http.req.TSDelMsgReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetCommentListReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetCommentsAfterCommentIdReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetFeedListReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetFeedReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetMsgReqInfo;
import im.yixin.b.qiye.network.http.req.TSGetUserFeedListReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutCommentReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutFeedReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutSmileReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveCommentReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveFeedReqInfo;
import im.yixin.b.qiye.network.http.req.TSRemoveSmileReqInfo;
import im.yixin.b.qiye.network.http.req.TSSetTimeReqInfo;
import im.yixin.b.qiye.network.http.req.TelBookConferenceReqInfo;
import im.yixin.b.qiye.network.http.req.TelConfigReqInfo;
import im.yixin.b.qiye.network.http.req.TelDetailReqInfo;
import im.yixin.b.qiye.network.http.req.TelGetDetailAndStatusReqInfo;
import im.yixin.b.qiye.network.http.req.TelHistoryReqInfo;
import im.yixin.b.qiye.network.http.req.TelIdReqInfo;
import im.yixin.b.qiye.network.http.req.UnBindEmailReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateMobileReqInfo;
import im.yixin.b.qiye.network.http.req.UpdatePWReqInfo;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.req.UrgeReqInfo;
import im.yixin.b.qiye.network.http.req.ValidCodeReqInfo;
import im.yixin.b.qiye.network.http.req.ValidPWReqInfo;
import im.yixin.b.qiye.network.http.req.ValidUserReqInfo;
import im.yixin.b.qiye.network.http.req.ValidateJsReqInfo;
import im.yixin.b.qiye.network.http.req.WebConfirmLoginReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelAddMemberReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelAllMuteReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelCreateNowReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelEndNowReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelGetNowInfoReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelGetNowListReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelMyReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelRecreateNowReqInfo;
import im.yixin.b.qiye.network.http.req.tel.TelSetMemberReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.AddCollectStickerTrans;
import im.yixin.b.qiye.network.http.trans.AddFavorTrans;
import im.yixin.b.qiye.network.http.trans.AddTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.BatCancelSessionTopListTrans;
import im.yixin.b.qiye.network.http.trans.BatSetSessionTopListTrans;
import im.yixin.b.qiye.network.http.trans.BindAccountTrans;
import im.yixin.b.qiye.network.http.trans.BindEmailTrans;
import im.yixin.b.qiye.network.http.trans.BindMailAccountTrans;
import im.yixin.b.qiye.network.http.trans.BizLoginTrans;
import im.yixin.b.qiye.network.http.trans.CancelSessionTopTrans;
import im.yixin.b.qiye.network.http.trans.CancelWebLoginTrans;
import im.yixin.b.qiye.network.http.trans.ChangeTasksTrans;
import im.yixin.b.qiye.network.http.trans.CheckAddAdminsTrans;
import im.yixin.b.qiye.network.http.trans.CheckAddMemberToGroupTrans;
import im.yixin.b.qiye.network.http.trans.CheckChangeOwnerTrans;
import im.yixin.b.qiye.network.http.trans.CheckCreateGroupTrans;
import im.yixin.b.qiye.network.http.trans.CheckSmsCodeTrans;
import im.yixin.b.qiye.network.http.trans.CheckUpdateNotLoginTrans;
import im.yixin.b.qiye.network.http.trans.CreateFeedbackTrans;
import im.yixin.b.qiye.network.http.trans.CreateUserTrans;
import im.yixin.b.qiye.network.http.trans.DeleteCollectStickerTrans;
import im.yixin.b.qiye.network.http.trans.DeleteFavorTrans;
import im.yixin.b.qiye.network.http.trans.DeleteLabelsTrans;
import im.yixin.b.qiye.network.http.trans.DeleteTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.DeleteTaskTrans;
import im.yixin.b.qiye.network.http.trans.ElearningSignTrans;
import im.yixin.b.qiye.network.http.trans.EnterGroupByQRSTrans;
import im.yixin.b.qiye.network.http.trans.FetchFavorTrans;
import im.yixin.b.qiye.network.http.trans.FetchLabelsTrans;
import im.yixin.b.qiye.network.http.trans.FetchSpecialContactMessageTrans;
import im.yixin.b.qiye.network.http.trans.FetchSupervisionTrans;
import im.yixin.b.qiye.network.http.trans.FetchTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.FetchTasksTrans;
import im.yixin.b.qiye.network.http.trans.FetchUnreadTaskMessagesTrans;
import im.yixin.b.qiye.network.http.trans.FetchWorkStatusTrans;
import im.yixin.b.qiye.network.http.trans.FindPWTrans;
import im.yixin.b.qiye.network.http.trans.GetAppListTrans;
import im.yixin.b.qiye.network.http.trans.GetBatchUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.GetBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.GetChildByDepIdTrans;
import im.yixin.b.qiye.network.http.trans.GetCollectStickersTrans;
import im.yixin.b.qiye.network.http.trans.GetCompanyConfigTrans;
import im.yixin.b.qiye.network.http.trans.GetDepartmentTrans;
import im.yixin.b.qiye.network.http.trans.GetFeedbackUnreadTrans;
import im.yixin.b.qiye.network.http.trans.GetFrequentUserListTrans;
import im.yixin.b.qiye.network.http.trans.GetImportantNoticeTrans;
import im.yixin.b.qiye.network.http.trans.GetQRCodeTrans;
import im.yixin.b.qiye.network.http.trans.GetRemarkListTrans;
import im.yixin.b.qiye.network.http.trans.GetSessionTopListTrans;
import im.yixin.b.qiye.network.http.trans.GetTicketTrans;
import im.yixin.b.qiye.network.http.trans.GetUpgradeTrans;
import im.yixin.b.qiye.network.http.trans.GetUserActiveStatusTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoListTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.GetUserStatusTrans;
import im.yixin.b.qiye.network.http.trans.GetVisiblePermissionTrans;
import im.yixin.b.qiye.network.http.trans.InlineBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.InlineEmailAuthTrans;
import im.yixin.b.qiye.network.http.trans.InlineGetBindInfoTrans;
import im.yixin.b.qiye.network.http.trans.InlineUnBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.InviteActiveTrans;
import im.yixin.b.qiye.network.http.trans.IsMobileVisibleTrans;
import im.yixin.b.qiye.network.http.trans.LoginTrans;
import im.yixin.b.qiye.network.http.trans.MoveCollectStickerTrans;
import im.yixin.b.qiye.network.http.trans.QueryWebListTrans;
import im.yixin.b.qiye.network.http.trans.RemoveMobileTrans;
import im.yixin.b.qiye.network.http.trans.ResetQRTrans;
import im.yixin.b.qiye.network.http.trans.SearchUserListTrans;
import im.yixin.b.qiye.network.http.trans.SendCodeTrans;
import im.yixin.b.qiye.network.http.trans.SendSmsCodeLoginedTrans;
import im.yixin.b.qiye.network.http.trans.SendSmsCodeTrans;
import im.yixin.b.qiye.network.http.trans.SetBusyTrans;
import im.yixin.b.qiye.network.http.trans.SetFrequentUserTrans;
import im.yixin.b.qiye.network.http.trans.SetRemarkNameTrans;
import im.yixin.b.qiye.network.http.trans.SetSessionTopTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskAlarmTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskLabelsTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskMsgReadTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskStatusTrans;
import im.yixin.b.qiye.network.http.trans.SetWorkStatusTrans;
import im.yixin.b.qiye.network.http.trans.TSCountTrans;
import im.yixin.b.qiye.network.http.trans.TSDelMsgAllTrans;
import im.yixin.b.qiye.network.http.trans.TSDelMsgTrans;
import im.yixin.b.qiye.network.http.trans.TSGetCommentListTrans;
import im.yixin.b.qiye.network.http.trans.TSGetCommentsAfterCommentIdTrans;
import im.yixin.b.qiye.network.http.trans.TSGetFeedListTrans;
import im.yixin.b.qiye.network.http.trans.TSGetFeedTrans;
import im.yixin.b.qiye.network.http.trans.TSGetMsgTrans;
import im.yixin.b.qiye.network.http.trans.TSGetTopicListTrans;
import im.yixin.b.qiye.network.http.trans.TSGetUserFeedListTrans;
import im.yixin.b.qiye.network.http.trans.TSPutCommentTrans;
import im.yixin.b.qiye.network.http.trans.TSPutFeedTrans;
import im.yixin.b.qiye.network.http.trans.TSPutSmileTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveCommentTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveFeedTrans;
import im.yixin.b.qiye.network.http.trans.TSRemoveSmileTrans;
import im.yixin.b.qiye.network.http.trans.TSSetTimeTrans;
import im.yixin.b.qiye.network.http.trans.TelBooksConferenceTrans;
import im.yixin.b.qiye.network.http.trans.TelCancelTrans;
import im.yixin.b.qiye.network.http.trans.TelConListTrans;
import im.yixin.b.qiye.network.http.trans.TelConferenceTrans;
import im.yixin.b.qiye.network.http.trans.TelConfigTrans;
import im.yixin.b.qiye.network.http.trans.TelDetailTrans;
import im.yixin.b.qiye.network.http.trans.TelGetDetailAndStatusTrans;
import im.yixin.b.qiye.network.http.trans.TelHistoryTrans;
import im.yixin.b.qiye.network.http.trans.UnBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.UpdateLabelsTrans;
import im.yixin.b.qiye.network.http.trans.UpdateMobileTrans;
import im.yixin.b.qiye.network.http.trans.UpdatePWTrans;
import im.yixin.b.qiye.network.http.trans.UpdateUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.UrgeQueryTrans;
import im.yixin.b.qiye.network.http.trans.ValidCodeTrans;
import im.yixin.b.qiye.network.http.trans.ValidPWForSettingTrans;
import im.yixin.b.qiye.network.http.trans.ValidPWTrans;
import im.yixin.b.qiye.network.http.trans.ValidQRSTrans;
import im.yixin.b.qiye.network.http.trans.ValidUserTrans;
import im.yixin.b.qiye.network.http.trans.ValidateJsTrans;
import im.yixin.b.qiye.network.http.trans.WebConfirmLoginTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelAddMemberTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelAllMuteTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelCreateNowTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelEndNowTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelGetNowInfoTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelGetNowListTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelMyTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelRecreateNowTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelSetMemberTrans;

import java.util.ArrayList;
import java.util.List;

public class FNHttpClient {

    /**
     * Log tag; in the shown code it is used only when a stored favourites body fails to parse in
     * createBgTrans.
     */
    private static final String TAG = FNHttpClient.class.getSimpleName();

    /**
     * Checks for an app upgrade for the logged-in account. The session account must parse to a
     * non-zero long. A null, non-numeric or "0" account leaves uid at 0, and the method returns
     * null without sending anything, so callers must handle a null result. Otherwise the request
     * carries device type 1, the build number from BuildInfo and the caller's forceCheck flag, and
     * the transaction is sent with its pre-do flag cleared.
     */
    public static HttpTrans getUpgradeMsg(boolean forceCheck) {
        String userId = UserSession.getAccount();
        long uid;
        try {
            uid = Long.parseLong(userId);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            // A failed parse ends up here, and so does a null account, because Long.parseLong
            // throws NumberFormatException for null. The zero fallback is what makes the check
            // below skip the request.
            uid = 0;
        }
        if (uid != 0) {
            GetUpgradeReqInfo reqInfo = new GetUpgradeReqInfo();
            reqInfo.setDeviceType(1);
            reqInfo.setUid(uid);
            reqInfo.setVersionCode(BuildInfo.getBuildNumber());
            reqInfo.setForceCheck(forceCheck);
            GetUpgradeTrans trans = new GetUpgradeTrans(reqInfo);
            trans.setPreDo(false);
            send(trans);
            return trans;
        }
        return null;
    }

    /**
     * Upgrade check that uses no account: no uid is read from the session or set on the request,
     * and the version code comes from the caller instead of BuildInfo. It always sends and always
     * returns the transaction, with the same device type value 1 as getUpgradeMsg.
     */
    public static HttpTrans checkUpdateNotLogin(long versionCode) {
        GetUpgradeReqInfo reqInfo = new GetUpgradeReqInfo();
        reqInfo.setDeviceType(1);
        reqInfo.setVersionCode(versionCode);
        CheckUpdateNotLoginTrans trans = new CheckUpdateNotLoginTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Sends the account to be validated along with the device serial. That serial goes into the
     * mac field here and in every other device-bound request below, except authInlineEmail and
     * webLogin, which take their mac from elsewhere.
     */
    public static HttpTrans netValidUser(String newemail) {
        ValidUserReqInfo validUser = new ValidUserReqInfo();
        String mac = DeviceUtils.getDeviceSerial();
        validUser.setMac(mac);
        validUser.setAccount(newemail);
        ValidUserTrans tt = new ValidUserTrans(validUser);
        send(tt);
        return tt;
    }

    /**
     * Creates an account with an activation code and a mobile-visibility flag. The CreateUserTrans
     * is created before the password is set because encryptPW needs that transaction's request
     * header. The password is therefore encrypted against the header this very transaction will
     * carry, and setReqData then hands the completed request back to the transaction.
     */
    public static HttpTrans netCreateUser(String email, String name, String password,
            String activeCode,
            int isMobileVisible) {
        CreateUserReqInfo createUser = new CreateUserReqInfo();
        createUser.setAccount(email);
        createUser.setName(name);
        CreateUserTrans tt = new CreateUserTrans(createUser);
        String mac = DeviceUtils.getDeviceSerial();
        createUser.setMac(mac);
        String pass = FNHttpsPolicy.encryptPW(password, tt.getReqHeader());
        createUser.setPassword(pass);
        createUser.setActiveCode(activeCode);
        createUser.setIsMobileVisible(isMobileVisible);
        // Re-attaches the request, because the password, code and flag were written into it only
        // after the transaction was built from it.
        tt.setReqData(createUser);
        send(tt);
        return tt;
    }

    /**
     * Same flow as the five-argument overload, but it explicitly sets the activation code and
     * mobile visibility to null instead of taking them from the caller.
     */
    public static HttpTrans netCreateUser(String email, String name,
            String password) {
        CreateUserReqInfo createUser = new CreateUserReqInfo();
        createUser.setAccount(email);
        createUser.setName(name);
        CreateUserTrans tt = new CreateUserTrans(createUser);
        String mac = DeviceUtils.getDeviceSerial();
        createUser.setMac(mac);
        String pass = FNHttpsPolicy.encryptPW(password, tt.getReqHeader());
        createUser.setPassword(pass);
        createUser.setActiveCode(null);
        createUser.setIsMobileVisible(null);
        tt.setReqData(createUser);
        send(tt);
        return tt;
    }

    /**
     * Logs in with an account and password. As in netCreateUser, the LoginTrans exists before the
     * request is complete so that encryptPW can read its header. The order is: create the request,
     * create the transaction, encrypt, then call setReqData.
     */
    public static HttpTrans netLogin(String email, String password) {
        LoginReqInfo login = new LoginReqInfo();
        LoginTrans tt = new LoginTrans(login);
        String mac = DeviceUtils.getDeviceSerial();
        login.setMac(mac);
        login.setAccount(email);
        String pass = FNHttpsPolicy.encryptPW(password, tt.getReqHeader());
        login.setPassword(pass);
        tt.setReqData(login);
        send(tt);
        return tt;
    }

    /**
     * Requests a verification code for an email. The caller's preDo value goes into the
     * SendCodeTrans constructor, while most other builders here only ever clear the flag with
     * setPreDo(false).
     */
    public static HttpTrans sendCode(String email, int type, boolean preDo) {
        SendCodeReqInfo ri = new SendCodeReqInfo();
        String mac = DeviceUtils.getDeviceSerial();
        ri.setMac(mac);
        ri.setEmail(email);
        ri.setType(type);
        SendCodeTrans tt = new SendCodeTrans(ri, preDo);
        send(tt);
        return tt;
    }

    /**
     * Sends the email, the type and the code the user typed, together with the device serial, so
     * the server can check them. This builder keeps the transaction's default pre-do setting.
     */
    public static HttpTrans validCode(String newemail, String code, int type) {
        ValidCodeReqInfo vi = new ValidCodeReqInfo();
        String mac = DeviceUtils.getDeviceSerial();
        vi.setMac(mac);
        vi.setEmail(newemail);
        vi.setType(type);
        vi.setActiveCode(code);
        ValidCodeTrans tt = new ValidCodeTrans(vi);
        send(tt);
        return tt;
    }

    /**
     * Checks a password for an account. passwordType is passed through unchanged, and encryption
     * again depends on this transaction's header, so the steps run in the order request,
     * transaction, encrypt, setReqData.
     */
    public static HttpTrans validPW(String account, String newpw, String passwordType) {
        ValidPWReqInfo vi = new ValidPWReqInfo();
        ValidPWTrans tt = new ValidPWTrans(vi);
        String mac = DeviceUtils.getDeviceSerial();
        vi.setMac(mac);
        vi.setAccount(account);
        vi.setPasswordType(passwordType);
        String pass = FNHttpsPolicy.encryptPW(newpw, tt.getReqHeader());
        vi.setPassword(pass);
        tt.setReqData(vi);
        send(tt);
        return tt;
    }

    /**
     * Sends the same request as validPW, but wraps it in ValidPWForSettingTrans and clears the
     * pre-do flag. A result can therefore be told apart from validPW's by its transaction class.
     */
    public static HttpTrans validPWForSetting(String account, String newpw, String passwordType) {
        ValidPWReqInfo vi = new ValidPWReqInfo();
        ValidPWForSettingTrans tt = new ValidPWForSettingTrans(vi);
        String mac = DeviceUtils.getDeviceSerial();
        vi.setMac(mac);
        vi.setAccount(account);
        vi.setPasswordType(passwordType);
        String pass = FNHttpsPolicy.encryptPW(newpw, tt.getReqHeader());
        vi.setPassword(pass);
        tt.setReqData(vi);
        tt.setPreDo(false);
        send(tt);
        return tt;
    }

    /**
     * Resets a password with an activation code. Only the new password is encrypted with the
     * transaction header; the activation code is sent as given.
     */
    public static HttpTrans findPW(String account, String activeCode, String newpw) {
        FindPWReqInfo fi = new FindPWReqInfo();
        FindPWTrans tt = new FindPWTrans(fi);
        String mac = DeviceUtils.getDeviceSerial();
        fi.setMac(mac);
        fi.setAccount(account);
        String pass = FNHttpsPolicy.encryptPW(newpw, tt.getReqHeader());
        fi.setPassword(pass);
        fi.setActiveCode(activeCode);
        tt.setReqData(fi);
        send(tt);
        return tt;
    }

    /**
     * Fetches one user's profile by uid and contact id, both passed as given. The initial null
     * assignment has no effect, since the transaction is always created before send.
     */
    public static HttpTrans getUserInfo(String uid, String cid) {
        GetUserInfoReqInfo fi = new GetUserInfoReqInfo();
        GetUserInfoTrans trans = null;
        fi.setUid(uid);
        fi.setContactId(cid);
        trans = new GetUserInfoTrans(fi);
        send(trans);
        return trans;
    }

    /**
     * Fetches a company's user list since the caller's timetag. This method keeps no sync state of
     * its own, unlike fetchFavor or fetchTasks, which read their timetags from FNPreferences.
     */
    public static HttpTrans getUserList(String companyId, long timetag) {
        GetInfoUserListReqInfo ri = new GetInfoUserListReqInfo();
        ri.setCompanyId(companyId);
        ri.setTimetag(timetag);
        GetUserInfoListTrans trans = new GetUserInfoListTrans(ri);
        send(trans);
        return trans;
    }

    /**
     * Sends a request the caller has already built, without changes. The caller owns every field,
     * including any device fields.
     */
    public static HttpTrans updateUserInfo(UpdateUserInfoReqInfo reqInfo) {
        UpdateUserInfoTrans trans = new UpdateUserInfoTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * Changes a password. The old and new passwords are both encrypted against the same
     * UpdatePWTrans header, so the transaction must exist before either one is encrypted.
     * setReqData runs only after every field, including the device serial, is in place.
     */
    public static HttpTrans updatePW(String email, String oldpw, String newpw) {
        UpdatePWReqInfo reqInfo = new UpdatePWReqInfo();
        UpdatePWTrans trans = new UpdatePWTrans(reqInfo);
        reqInfo.setEmail(email);
        String enOld = FNHttpsPolicy.encryptPW(oldpw, trans.getReqHeader());
        String enNew = FNHttpsPolicy.encryptPW(newpw, trans.getReqHeader());
        reqInfo.setOldPw(enOld);
        reqInfo.setNewPw(enNew);
        reqInfo.setMac(DeviceUtils.getDeviceSerial());
        trans.setReqData(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The request comes from SetBusyReqInfo.genInstance, built from the session id and status; the
     * status value is passed through unchanged.
     */
    public static HttpTrans setBusy(long sessionId, int status) {
        SetBusyReqInfo reqInfo = SetBusyReqInfo.genInstance(sessionId, status);
        SetBusyTrans trans = new SetBusyTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * Asks whether a group may be created with count members. This method and the three checks
     * below (owner change, adding members and adding admins) all send one small request with the
     * pre-do flag cleared.
     */
    public static HttpTrans checkCreateGroup(int count) {
        CheckCreateGroupReqInfo reqInfo = new CheckCreateGroupReqInfo();
        reqInfo.setCount(count);
        CheckCreateGroupTrans trans = new CheckCreateGroupTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans checkChangeOwner(int toUserId) {
        CheckChangeOwnerReqInfo info = new CheckChangeOwnerReqInfo();
        info.setToUserId(toUserId);
        CheckChangeOwnerTrans trans = new CheckChangeOwnerTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * tid names the group, count is the number being added, and type is passed through without a
     * check.
     */
    public static HttpTrans checkAddMemberToGroup(String tid, int count, int type) {
        CheckAddMemberToGroupReqInfo reqInfo = new CheckAddMemberToGroupReqInfo();
        reqInfo.setTid(tid);
        reqInfo.setCount(count);
        reqInfo.setType(type);
        CheckAddMemberToGroupTrans trans = new CheckAddMemberToGroupTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans checkAddAdmins(String tid, int count) {
        CheckAddAdminsReqInfo info = new CheckAddAdminsReqInfo();
        info.setCount(count);
        info.setTid(tid);
        CheckAddAdminsTrans trans = new CheckAddAdminsTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans getQRCode(String tid) {
        GetQRCodeReqInfo reqInfo = new GetQRCodeReqInfo();
        reqInfo.setTid(tid);
        GetQRCodeTrans trans = new GetQRCodeTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans resetQRCode(String tid) {
        ResetQRCodeReqInfo reqInfo = new ResetQRCodeReqInfo();
        reqInfo.setTid(tid);
        ResetQRTrans trans = new ResetQRTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Writes 2 into the shared static AppHelper.requestAppStatus before building the request. That
     * field changes even when send finds no network and returns without queuing anything.
     */
    public static HttpTrans getAppList(String uid) {
        AppHelper.requestAppStatus = 2;
        GetAppListReqInfo info = new GetAppListReqInfo();
        info.setUserId(uid);
        GetAppListTrans trans = new GetAppListTrans(info);
        send(trans);
        return trans;
    }

    /**
     * Same as the one-argument getAppList, but it also sets the position field; it writes the same
     * status value into AppHelper first.
     */
    public static HttpTrans getAppList(String uid, int position) {
        AppHelper.requestAppStatus = 2;
        GetAppListReqInfo info = new GetAppListReqInfo();
        info.setPosition(position);
        info.setUserId(uid);
        GetAppListTrans trans = new GetAppListTrans(info);
        send(trans);
        return trans;
    }

    /**
     * Queries the web list for a uid and keeps the transaction's default pre-do setting.
     */
    public static HttpTrans queryWebList(String uid) {
        QueryWebListReqInfo reqInfo = new QueryWebListReqInfo();
        reqInfo.setUid(uid);
        QueryWebListTrans trans = new QueryWebListTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static HttpTrans getTicket(String url) {
        GetTicketReqInfo reqInfo = new GetTicketReqInfo();
        reqInfo.setUrl(url);
        GetTicketTrans trans = new GetTicketTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Forwards a page's signature check. The appid argument becomes the app key and crypt becomes
     * the signature. Callers pass nonce, timestamp, url, appid, crypt, which is not the order in
     * which the setters run, so keep the argument order when changing callers.
     */
    public static HttpTrans validateJs(String nonce, String timestamp, String url, String appid,
            String crypt) {
        ValidateJsReqInfo reqInfo = new ValidateJsReqInfo();
        reqInfo.setUrl(url);
        reqInfo.setAppKey(appid);
        reqInfo.setNonce(nonce);
        reqInfo.setTimestamp(timestamp);
        reqInfo.setSignature(crypt);
        ValidateJsTrans trans = new ValidateJsTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Uses the same encrypt-after-construct order as netLogin, but fills the email field and sets
     * the device serial after the password. setReqData is called before the pre-do flag is
     * cleared.
     */
    public static HttpTrans bizLogin(String email, String pw) {
        BizLoginReqInfo req = new BizLoginReqInfo();
        BizLoginTrans trans = new BizLoginTrans(req);
        req.setEmail(email);
        String pass = FNHttpsPolicy.encryptPW(pw, trans.getReqHeader());
        req.setPassword(pass);
        req.setMac(DeviceUtils.getDeviceSerial());
        trans.setReqData(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Builds no request object. The scanned url is stored on the transaction as its address, so
     * the destination comes from the caller's url.
     */
    public static HttpTrans enterGroupForSign(String qrsUrl) {
        EnterGroupByQRSTrans trans = new EnterGroupByQRSTrans();
        trans.setPreDo(false);
        trans.setAddrUrl(qrsUrl);
        send(trans);
        return trans;
    }

    /**
     * As in enterGroupForSign, the address comes from qrsUrl, and loginType is set on the
     * transaction itself rather than on a request object.
     */
    public static HttpTrans validQR(String qrsUrl, int loginType) {
        ValidQRSTrans trans = new ValidQRSTrans();
        trans.setPreDo(false);
        trans.setAddrUrl(qrsUrl);
        trans.setLoginType(loginType);
        send(trans);
        return trans;
    }

    /**
     * Confirms a web login. Here the mac comes from the caller, whereas cancalWebLogin below fills
     * it from the device serial.
     */
    public static HttpTrans webLogin(String mac, String qrCodeType) {
        WebConfirmLoginReqInfo info = new WebConfirmLoginReqInfo();
        info.setMac(mac);
        info.setQrcodeType(qrCodeType);
        WebConfirmLoginTrans trans = new WebConfirmLoginTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans cancalWebLogin(String qrCodeType) {
        CancelWebLoginReqInfo info = new CancelWebLoginReqInfo();
        info.setMac(DeviceUtils.getDeviceSerial());
        info.setQrcodeType(qrCodeType);
        CancelWebLoginTrans trans = new CancelWebLoginTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Returns nothing, so the caller cannot keep this transaction and pass it to cancel. The same
     * holds for unBindEmail and getBindEmail below.
     */
    public static void bindEmail(String email) {
        BindEmailReqInfo req = new BindEmailReqInfo();
        req.setEmail(email);
        BindEmailTrans trans = new BindEmailTrans(req);
        trans.setPreDo(false);
        send(trans);
    }

    public static void unBindEmail(String email) {
        UnBindEmailReqInfo req = new UnBindEmailReqInfo();
        req.setEmail(email);
        UnBindEmailTrans trans = new UnBindEmailTrans(req);
        trans.setPreDo(false);
        send(trans);
    }

    /**
     * Unlike bindEmail and unBindEmail, this keeps the transaction's default pre-do setting.
     */
    public static void getBindEmail(String uid) {
        GetBindEmailReqInfo info = new GetBindEmailReqInfo();
        info.setUserId(uid);
        send(new GetBindEmailTrans(info));
    }

    public static HttpTrans getImportantNotice(String uid) {
        GetImportantNoticeInfo info = new GetImportantNoticeInfo();
        info.setUid(uid);
        GetImportantNoticeTrans trans = new GetImportantNoticeTrans(info);
        send(trans);
        return trans;
    }

    /**
     * Posts feed content with a list of topic ids and a draft id, all passed through unchanged,
     * keeping the default pre-do setting.
     */
    public static HttpTrans tsPutFeed(String content, ArrayList<Long> topics, int draftId) {
        TSPutFeedReqInfo req = new TSPutFeedReqInfo();
        req.setContent(content);
        req.setTopics(topics);
        req.setDraftId(draftId);
        TSPutFeedTrans trans = new TSPutFeedTrans(req);
        send(trans);
        return trans;
    }

    /**
     * Fetches a page of feeds. limit is passed as the page limit, time and topicId are boxed and
     * may be null, and newFeed is stored as the request's postRefresh flag.
     */
    public static HttpTrans tsGetFeedList(int limit, Long time, Long topicId, boolean newFeed) {
        TSGetFeedListReqInfo req = new TSGetFeedListReqInfo();
        req.setLimit(limit);
        req.setTime(time);
        req.setTopicId(topicId);
        req.setPostRefresh(newFeed);
        TSGetFeedListTrans trans = new TSGetFeedListTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The comment flag is stored as the request's attach field.
     */
    public static HttpTrans tsGetFeed(Long feedId, boolean comment) {
        TSGetFeedReqInfo req = new TSGetFeedReqInfo();
        req.setFeedId(feedId);
        req.setAttach(comment);
        TSGetFeedTrans trans = new TSGetFeedTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans tsRemoveFeed(Long feedId) {
        TSRemoveFeedReqInfo req = new TSRemoveFeedReqInfo();
        req.setFeedId(feedId);
        TSRemoveFeedTrans trans = new TSRemoveFeedTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * reply and replyCommentId are boxed Longs, so either may be null; both are passed unchanged.
     */
    public static HttpTrans tsPutComment(Long feedId, String content, Long reply,
            Long replyCommentId) {
        TSPutCommentReqInfo req = new TSPutCommentReqInfo();
        req.setFeedId(feedId);
        req.setContent(content);
        req.setReply(reply);
        req.setReplyCommentId(replyCommentId);
        TSPutCommentTrans trans = new TSPutCommentTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static HttpTrans tsPutSimle(Long feedId) {
        TSPutSmileReqInfo req = new TSPutSmileReqInfo();
        req.setFeedId(feedId);
        TSPutSmileTrans trans = new TSPutSmileTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans tsGetMsg(Long time, boolean update) {
        TSGetMsgReqInfo req = new TSGetMsgReqInfo();
        req.setTime(time);
        req.setUpdate(update);
        TSGetMsgTrans trans = new TSGetMsgTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The feed id goes into the newFeed field and the comment id into related. tsCount below uses
     * the same two field names for its boolean flags.
     */
    public static FNHttpsTrans tsSetTime(Long feedId, Long commentId) {
        TSSetTimeReqInfo req = new TSSetTimeReqInfo();
        req.setNewFeed(feedId);
        req.setRelated(commentId);
        TSSetTimeTrans trans = new TSSetTimeTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * limit is sent as the feedNum field, while feed and comment become the newFeed and related
     * flags. This method keeps the default pre-do setting.
     */
    public static FNHttpsTrans tsCount(int limit, boolean feed, boolean comment) {
        TSCountReqInfo req = new TSCountReqInfo();
        req.setFeedNum(limit);
        req.setNewFeed(feed);
        req.setRelated(comment);
        TSCountTrans trans = new TSCountTrans(req);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans tsRemoveSmile(Long feedId, Long id) {
        TSRemoveSmileReqInfo req = new TSRemoveSmileReqInfo();
        req.setFeedId(feedId);
        TSRemoveSmileTrans trans = new TSRemoveSmileTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans tsRemoveComment(Long feedId, Long commentId) {
        TSRemoveCommentReqInfo req = new TSRemoveCommentReqInfo();
        req.setFeedId(feedId);
        req.setId(commentId);
        TSRemoveCommentTrans trans = new TSRemoveCommentTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Returns nothing, unlike the builders around it, so this request cannot be passed to cancel.
     */
    public static void tsGetCommentList(int type, Long feedId, Long time) {
        TSGetCommentListReqInfo req = new TSGetCommentListReqInfo();
        req.setType(type);
        req.setFeedId(feedId);
        req.setTime(time);
        TSGetCommentListTrans trans = new TSGetCommentListTrans(req);
        trans.setPreDo(false);
        send(trans);
    }

    /**
     * Deletes one message and keeps the default pre-do setting, whereas tsDelMsgAll below clears
     * it.
     */
    public static FNHttpsTrans tsDelMsg(Long msgId) {
        TSDelMsgReqInfo req = new TSDelMsgReqInfo();
        req.setMsgId(msgId);
        TSDelMsgTrans trans = new TSDelMsgTrans(req);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans tsDelMsgAll() {
        TSDelMsgAllTrans trans = new TSDelMsgAllTrans();
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Sends only the comment id, with the default pre-do setting.
     */
    public static FNHttpsTrans tsGetLastCommentList(Long commentId) {
        TSGetCommentsAfterCommentIdReqInfo req = new TSGetCommentsAfterCommentIdReqInfo();
        req.setCommentId(commentId);
        TSGetCommentsAfterCommentIdTrans trans = new TSGetCommentsAfterCommentIdTrans(req);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans tsGetUserFeedList(Long time, Long uid) {
        TSGetUserFeedListReqInfo req = new TSGetUserFeedListReqInfo();
        req.setTime(time);
        req.setUid(uid);
        TSGetUserFeedListTrans trans = new TSGetUserFeedListTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Builds no request object; the transaction is sent as constructed, with its default pre-do
     * setting.
     */
    public static FNHttpsTrans tsGetTopiclist() {
        TSGetTopicListTrans trans = new TSGetTopicListTrans();
        send(trans);
        return trans;
    }

    /**
     * Every telephone-conference builder from here to telNowAddMember calls setPreDo(false),
     * except telGetDetail, which keeps the default.
     */
    public static FNHttpsTrans telCongif(String uid) {
        TelConfigReqInfo req = new TelConfigReqInfo();
        req.setUid(uid);
        TelConfigTrans trans = new TelConfigTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans telConference() {
        TelConferenceTrans trans = new TelConferenceTrans();
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans telConferenceList() {
        TelConListTrans trans = new TelConListTrans();
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * limit is sent as pageSize, and time is sent alongside it unchanged.
     */
    public static FNHttpsTrans telConHistoryList(long time, int limit) {
        TelHistoryReqInfo req = new TelHistoryReqInfo();
        req.setTime(time);
        req.setPageSize(limit);
        TelHistoryTrans trans = new TelHistoryTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The title becomes the theme and the timetag becomes the start time.
     */
    public static FNHttpsTrans telBookConference(String title, long timetag) {
        TelBookConferenceReqInfo req = new TelBookConferenceReqInfo();
        req.setTheme(title);
        req.setStartTime(timetag);
        TelBooksConferenceTrans trans = new TelBooksConferenceTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * time is sent as lastCreateTime, together with the group id and the limit.
     */
    public static FNHttpsTrans telGetNowList(long gid, long time, int limit) {
        TelGetNowListReqInfo req = new TelGetNowListReqInfo();
        req.setGid(gid);
        req.setLastCreateTime(time);
        req.setLimit(limit);
        TelGetNowListTrans trans = new TelGetNowListTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans telNowMy(long companyId) {
        TelMyReqInfo req = new TelMyReqInfo();
        req.setCompanyId(companyId);
        TelMyTrans trans = new TelMyTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Starts a call now. The title becomes the theme, and the source code src, the group id and
     * name and the member list are all passed through unchanged.
     */
    public static FNHttpsTrans telCreateNow(String title, int src, long gid, String gname,
            List<TelContact> members) {
        TelCreateNowReqInfo req = new TelCreateNowReqInfo();
        req.setTheme(title);
        req.setSrc(src);
        req.setGid(gid);
        req.setGname(gname);
        req.setMembers(members);
        TelCreateNowTrans trans = new TelCreateNowTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Only the nowId is read from the item; all its other fields are ignored, and a null info
     * throws NullPointerException.
     */
    public static FNHttpsTrans telRecreateNow(TelGetNowItemResInfo info) {
        TelRecreateNowReqInfo req = new TelRecreateNowReqInfo();
        req.setNowId(info.getNowId());
        TelRecreateNowTrans trans = new TelRecreateNowTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * lastStart and lastId are sent as lastCallStartTime and lastCallId.
     */
    public static FNHttpsTrans telNowInfo(long id, long lastStart, long lastId) {
        TelGetNowInfoReqInfo req = new TelGetNowInfoReqInfo();
        req.setNowId(id);
        req.setLastCallStartTime(lastStart);
        req.setLastCallId(lastId);
        TelGetNowInfoTrans trans = new TelGetNowInfoTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Changes one member's state in a running call. call, voice, kick and sms are sent as the
     * integers the caller gives, with no check here.
     */
    public static FNHttpsTrans telNowChangeState(long nowId, long memberId, int call, int voice,
            int kick, int sms) {
        TelSetMemberReqInfo req = new TelSetMemberReqInfo();
        req.setNowId(nowId);
        req.setCall(call);
        req.setMemberId(memberId);
        req.setVoice(voice);
        req.setKick(kick);
        req.setSms(sms);
        TelSetMemberTrans trans = new TelSetMemberTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans telGetDetail(long id) {
        TelDetailReqInfo req = new TelDetailReqInfo();
        req.setId(id);
        TelDetailTrans trans = new TelDetailTrans(req);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans telAllMute(long nowId, int mute) {
        TelAllMuteReqInfo req = new TelAllMuteReqInfo();
        req.setMute(mute);
        req.setNowId(nowId);
        TelAllMuteTrans trans = new TelAllMuteTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans telNowEnd(long nowId) {
        TelEndNowReqInfo req = new TelEndNowReqInfo();
        req.setNowId(nowId);
        TelEndNowTrans trans = new TelEndNowTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans telNowAddMember(long nowId, List<TelContact> members) {
        TelAddMemberReqInfo req = new TelAddMemberReqInfo();
        req.setNowId(nowId);
        req.setMembers(members);
        TelAddMemberTrans trans = new TelAddMemberTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Returns null without sending when there is no usable account: null, blank, or the text null
     * in any letter case. Any other value goes to Long.valueOf, which throws NumberFormatException
     * for non-numeric text. This method does not catch that exception, whereas getUpgradeMsg turns
     * a parse failure into a null return.
     */
    public static FNHttpsTrans getFeedbackUnread() {

        String userId = UserSession.getAccount();

        boolean noAccount = userId == null || userId.trim().length() == 0
                || "null".equals(userId.toLowerCase());
        if (noAccount) {
            return null;
        }
        GetFeedbackUnreadReqInfo reqInfo = new GetFeedbackUnreadReqInfo();
        reqInfo.setUserId(Long.valueOf(userId));
        GetFeedbackUnreadTrans trans = new GetFeedbackUnreadTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * The device model, OS version, version-with-build and device info JSON are read at call time
     * rather than taken from the caller. recentLog is stored as the log url and type as the
     * feedback type.
     */
    public static FNHttpsTrans createFeedback(String content, String pic, int type, String recentLog) {
        CreateFeedbackReqInfo reqInfo = new CreateFeedbackReqInfo();
        reqInfo.setFeedContent(content);
        reqInfo.setFeedPic(pic);
        reqInfo.setFeedType(type);
        reqInfo.setFeedClient(DeviceUtils.getModel());
        reqInfo.setFeedOS(DeviceUtils.getOsVersion());
        reqInfo.setFeedVersion(BuildInfo.getVersionWithBuild());
        reqInfo.setFeedExtends(DeviceUtils.getDeviceInfoJson());
        reqInfo.setLogUrl(recentLog);
        CreateFeedbackTrans trans = new CreateFeedbackTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The name is stored in the mail field; the unbind call below builds the same shape of request
     * with its own transaction class.
     */
    public static FNHttpsTrans bindInlineEmail(String name) {
        InlineBindEmailReqInfo req = new InlineBindEmailReqInfo();
        req.setMail(name);
        InlineBindEmailTrans trans = new InlineBindEmailTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans unbindInlineEmail(String name) {
        InlineUnBindEmailReqInfo req = new InlineUnBindEmailReqInfo();
        req.setMail(name);
        InlineUnBindEmailTrans trans = new InlineUnBindEmailTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Unlike the builders that use the device serial, this one sets mac to the Wi-Fi MAC address
     * read through the given Context. It keeps the default pre-do setting.
     */
    public static FNHttpsTrans authInlineEmail(Context context, String name) {
        InlineEmailAuthReqInfo req = new InlineEmailAuthReqInfo();
        req.setMail(name);
        req.setMac(NetworkUtils2.getWifiMacAddress(context));
        InlineEmailAuthTrans trans = new InlineEmailAuthTrans(req);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getInlineBindInfo(String name) {
        InlineGetBindInfoReqInfo req = new InlineGetBindInfoReqInfo();
        req.setMail(name);
        InlineGetBindInfoTrans trans = new InlineGetBindInfoTrans(req);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans telGetDetailAndStatus(long id) {
        TelGetDetailAndStatusReqInfo req = new TelGetDetailAndStatusReqInfo();
        req.setId(id);
        TelGetDetailAndStatusTrans trans = new TelGetDetailAndStatusTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Cancels a booked conference with a TelIdReqInfo that carries only the id.
     */
    public static FNHttpsTrans telCancelConference(long id) {
        TelIdReqInfo req = new TelIdReqInfo();
        req.setId(id);
        TelCancelTrans trans = new TelCancelTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The account goes into the email field, type becomes msgType and purpose becomes the
     * request's type field, so check the mapping before changing callers.
     */
    public static FNHttpsTrans sendSmsCode(String account, String mobile, String countryCode,
            int type, int purpose) {
        SendSmsCodeReqInfo req = new SendSmsCodeReqInfo();
        req.setMac(DeviceUtils.getDeviceSerial());
        req.setEmail(account);
        req.setMobile(mobile);
        req.setCountryCode(countryCode);
        req.setMsgType(type);
        req.setType(purpose);
        SendSmsCodeTrans trans = new SendSmsCodeTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Builds exactly the same request as sendSmsCode; only the transaction class differs, so each
     * flow has its own transaction type.
     */
    public static FNHttpsTrans sendSmsCodeLogined(String account, String mobile,
            String countryCode, int type, int purpose) {
        SendSmsCodeReqInfo req = new SendSmsCodeReqInfo();
        req.setMac(DeviceUtils.getDeviceSerial());
        req.setEmail(account);
        req.setMobile(mobile);
        req.setCountryCode(countryCode);
        req.setMsgType(type);
        req.setType(purpose);
        SendSmsCodeLoginedTrans trans = new SendSmsCodeLoginedTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The parameter IsMobileVisibale is stored as isMobileVisible. This builder keeps the default
     * pre-do setting.
     */
    public static FNHttpsTrans updateMobile(String newMobile, String validCode, String countryCode,
            int IsMobileVisibale) {
        UpdateMobileReqInfo req = new UpdateMobileReqInfo();
        req.setMobile(newMobile);
        req.setValidCode(validCode);
        req.setCountryCode(countryCode);
        req.setIsMobileVisible(IsMobileVisibale);
        UpdateMobileTrans trans = new UpdateMobileTrans(req);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans isMobileVisible(int isVisbility) {
        IsMobileVisibleReqInfo req = new IsMobileVisibleReqInfo();
        req.setIsVisible(isVisbility);
        IsMobileVisibleTrans trans = new IsMobileVisibleTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * guid identifies the contact and remarkName is stored as the remark, both unchanged.
     */
    public static FNHttpsTrans setRemarkName(String guid, String remarkName) {
        SetRemarkNameReqInfo req = new SetRemarkNameReqInfo();
        req.setGuid(guid);
        req.setRemark(remarkName);
        SetRemarkNameTrans trans = new SetRemarkNameTrans(req);
        send(trans);
        return trans;
    }

    /**
     * timeTag comes from the caller and is sent as lastUpdateTime.
     */
    public static FNHttpsTrans getFrequentUserList(long timeTag) {
        GetFrequentUserListReqInfo req = new GetFrequentUserListReqInfo();
        req.setLastUpdateTime(timeTag);
        GetFrequentUserListTrans trans = new GetFrequentUserListTrans(req);
        send(trans);
        return trans;
    }

    /**
     * contact is sent as the guids field as a single string, and favorite as the state value.
     */
    public static FNHttpsTrans setFrequentContact(String contact, int favorite) {
        SetFrequentUserReqInfo req = new SetFrequentUserReqInfo();
        req.setGuids(contact);
        req.setState(favorite);
        SetFrequentUserTrans trans = new SetFrequentUserTrans(req);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans searchUserList(String key) {
        SearchUserListReqInfo req = new SearchUserListReqInfo();
        req.setKeyword(key);
        SearchUserListTrans trans = new SearchUserListTrans(req);
        send(trans);
        return trans;
    }

    /**
     * The id is optional. When the model's string id is non-null it is parsed to a long, and a
     * non-numeric id throws NumberFormatException here before anything is sent.
     */
    public static FNHttpsTrans addCollectSticker(CollectStickerInfoJsonModel model) {
        AddCollectStickerReqInfo info = new AddCollectStickerReqInfo();
        if (model.getId() != null) {
            info.setId(Long.parseLong(model.getId()));
        }
        CollectStickerInfo infoModel = new CollectStickerInfo();
        infoModel.setData(model);
        // The model is wrapped in CollectStickerInfo and serialized with fastjson, so the
        // request's info field holds JSON text rather than the model object.
        info.setInfo(JSON.toJSONString(infoModel));
        AddCollectStickerTrans trans = new AddCollectStickerTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans deleteCollectSticker(long[] ids) {
        DeleteCollectStickerReqInfo info = new DeleteCollectStickerReqInfo();
        info.setIds(ids);
        DeleteCollectStickerTrans trans = new DeleteCollectStickerTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getCollectStickers(GetCollectStickersReq req) {
        GetCollectStickersTrans trans = new GetCollectStickersTrans(req);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans moveCollectSticker(long[] ids) {
        // The ids array goes straight to the transaction; there is no separate request info.
        MoveCollectStickerTrans trans = new MoveCollectStickerTrans(ids);
        send(trans);
        return trans;
    }

    /**
     * Fetches several users at once; the id list is handed to the request as given.
     */
    public static FNHttpsTrans getBatchUserInfo(ArrayList<String> userIds) {
        GetBatchUserInfoReqInfo req = new GetBatchUserInfoReqInfo();
        req.setUserIds(userIds);
        GetBatchUserInfoTrans trans = new GetBatchUserInfoTrans(req);
        send(trans);
        return trans;
    }

    /**
     * Pins a session. The timetag is the current time in milliseconds, written as a decimal
     * string. The request goes through sendBg, so if the device is offline it is recorded through
     * BgRequestHelper instead of failing with NETWORK_DISCONNECT.
     */
    public static FNHttpsTrans setSessionTop(String sessionId, SessionTypeEnum sessionType) {
        SessionTopInfo info = SessionTopInfo
                .createTopInfo(sessionId, sessionType, "" + System.currentTimeMillis());
        SetSessionTopTrans trans = new SetSessionTopTrans(info);
        trans.setPreDo(false);
        // addBgReq is called before sendBg, because sendBg calls buildBgReq on this same
        // transaction straight away.
        trans.addBgReq(1, -1);
        sendBg(trans);
        return trans;
    }

    /**
     * Mirrors setSessionTop with CancelSessionTopTrans, using the same current-time timetag,
     * pre-do setting and background path.
     */
    public static FNHttpsTrans cancelSessionTop(String sessionId, SessionTypeEnum sessionType) {
        SessionTopInfo info = SessionTopInfo
                .createTopInfo(sessionId, sessionType, "" + System.currentTimeMillis());
        CancelSessionTopTrans trans = new CancelSessionTopTrans(info);
        trans.setPreDo(false);
        trans.addBgReq(1, -1);
        sendBg(trans);
        return trans;
    }

    public static FNHttpsTrans getSessionTopList() {
        GetSessionTopListTrans trans = new GetSessionTopListTrans();
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Builds one SessionTopInfo per index from three parallel lists. The loop runs
     * sessionIds.size() times, so sessionTypes and timeTags must be at least that long or get
     * throws IndexOutOfBoundsException; any extra entries are ignored. Example: ids [a, b], types
     * [P2P, Team] and tags [t1, t2] give two infos, (a, P2P, t1) and (b, Team, t2).
     */
    public static FNHttpsTrans batSetSessionTop(List<String> sessionIds,
            List<SessionTypeEnum> sessionTypes, List<String> timeTags) {
        BatSetSessionTopReqInfo req = new BatSetSessionTopReqInfo();
        List<SessionTopInfo> list = new ArrayList<>();
        for (int i = 0; i < sessionIds.size(); i++) {
            SessionTopInfo info = SessionTopInfo
                    .createTopInfo(sessionIds.get(i), sessionTypes.get(i), timeTags.get(i));
            list.add(info);
        }
        req.setTopList(list);
        BatSetSessionTopListTrans trans = new BatSetSessionTopListTrans(req);
        sendBg(trans);
        return trans;
    }

    /**
     * Two or more contacts go out as one batch cancel, built from each RecentContact. Exactly one
     * contact is passed to cancelSessionTop, which stamps the current time as the timetag. An
     * empty list reaches get(0) and throws IndexOutOfBoundsException, so callers must pass at
     * least one contact.
     */
    public static FNHttpsTrans batCancelSessionTop(List<RecentContact> recentContacts) {
        FNHttpsTrans trans;
        if (recentContacts.size() > 1) {
            BatSetSessionTopReqInfo req = new BatSetSessionTopReqInfo();
            // The list is presized to the contact count because each contact adds exactly one
            // entry.
            List<SessionTopInfo> list = new ArrayList<>(recentContacts.size());
            for (RecentContact r : recentContacts) {
                list.add(SessionTopInfo.createTopInfo(r));
            }
            req.setTopList(list);
            BatCancelSessionTopListTrans batCancelTrans = new BatCancelSessionTopListTrans(req);
            trans = batCancelTrans;
            batCancelTrans.setPreDo(false);
            batCancelTrans.addBgReq(1, -1);
            sendBg(trans);
        } else {
            RecentContact contact = recentContacts.get(0);
            trans = cancelSessionTop(contact.getContactId(), contact.getSessionType());
        }

        return trans;
    }

    /**
     * Splits the same way as batCancelSessionTop. More than one contact becomes a
     * BatSetSessionTopListTrans sent in the background, a single contact goes through
     * setSessionTop, and an empty list throws on get(0).
     */
    public static FNHttpsTrans batSetSessionTop(List<RecentContact> recentContacts) {
        FNHttpsTrans trans;
        if (recentContacts.size() > 1) {
            BatSetSessionTopReqInfo req = new BatSetSessionTopReqInfo();
            List<SessionTopInfo> list = new ArrayList<>(recentContacts.size());
            for (RecentContact r : recentContacts) {
                list.add(SessionTopInfo.createTopInfo(r));
            }
            req.setTopList(list);
            BatSetSessionTopListTrans batSetTrans = new BatSetSessionTopListTrans(req);
            trans = batSetTrans;
            batSetTrans.addBgReq(1, -1);
            sendBg(trans);
        } else {
            RecentContact contact = recentContacts.get(0);
            trans = setSessionTop(contact.getContactId(), contact.getSessionType());
        }
        return trans;
    }

    /**
     * Wraps the single account in a one-element array, so both overloads send the same request
     * type.
     */
    public static HttpTrans getUserStatus(String account) {
        GetUserStatusReqInfo info = new GetUserStatusReqInfo(new String[]{ account });
        GetUserStatusTrans trans = new GetUserStatusTrans(info);
        send(trans);
        return trans;
    }

    public static HttpTrans getUserStatus(String[] accounts) {
        GetUserStatusReqInfo info = new GetUserStatusReqInfo(accounts);
        GetUserStatusTrans trans = new GetUserStatusTrans(info);
        send(trans);
        return trans;
    }

    /**
     * Puts the one model into a fresh AddFavorReqInfo and passes that to another addFavor
     * overload, so a single favour takes the same path as a group of them.
     */
    public static FNHttpsTrans addFavor(FavorModel model) {
        AddFavorReqInfo info = new AddFavorReqInfo();
        info.add(model);
        return addFavor(info);
    }

    /**
     * Same as the list form of addFavor, except that the second addBgReq argument is 6 instead of
     * -1. Both are sent through sendBg, so an offline call is recorded rather than failing.
     */
    public static FNHttpsTrans addFileFavor(List<FavorModel> models) {
        AddFavorReqInfo info = new AddFavorReqInfo();
        info.addAll(models);
        AddFavorTrans trans = new AddFavorTrans(info);
        trans.addBgReq(1, 6);
        FNHttpClient.sendBg(trans);
        return trans;
    }

    public static FNHttpsTrans addFavor(List<FavorModel> modelList) {
        AddFavorReqInfo info = new AddFavorReqInfo();
        info.addAll(modelList);
        AddFavorTrans trans = new AddFavorTrans(info);
        trans.addBgReq(1, -1);
        FNHttpClient.sendBg(trans);
        return trans;
    }

    /**
     * Sent in the background like the favour additions, so an offline delete is stored through
     * BgRequestHelper instead of ending with a disconnect code.
     */
    public static FNHttpsTrans deleteFavor(long[] ids) {
        DeleteFavorReqInfo info = new DeleteFavorReqInfo();
        info.setIds(ids);
        DeleteFavorTrans trans = new DeleteFavorTrans(info);
        trans.addBgReq(1, -1);
        FNHttpClient.sendBg(trans);
        return trans;
    }

    /**
     * Incremental fetch: the timetag is read from FNPreferences.FETCH_FAVOR_ACTION and defaults to
     * 0 when nothing is stored. This method only reads that value and never writes it.
     */
    public static FNHttpsTrans fetchFavor() {
        FetchFavorReqInfo info = new FetchFavorReqInfo();
        info.setTimetag(FNPreferences.FETCH_FAVOR_ACTION.getLong(0));
        FetchFavorTrans trans = new FetchFavorTrans(info);
        FNHttpClient.send(trans);
        return trans;
    }

    public static FNHttpsTrans startUrge(long uid) {
        UrgeReqInfo info = new UrgeReqInfo();
        info.setToUid(uid);
        UrgeQueryTrans trans = new UrgeQueryTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Unlike getVisiblePermission(), the department timetag comes from the caller rather than from
     * preferences.
     */
    public static FNHttpsTrans getDepaetmentList(String companyId, long timeTag) {
        GetDepartmentReqInfo info = new GetDepartmentReqInfo();
        info.setCompanyId(companyId);
        info.setTimetag(timeTag);
        GetDepartmentTrans trans = new GetDepartmentTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getChildByDepId(String nodeId) {
        GetChildByDepIdReqInfo info = new GetChildByDepIdReqInfo();
        info.setNodeId(nodeId);
        GetChildByDepIdTrans trans = new GetChildByDepIdTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getCompanyCongig(String companyId) {
        GetCompanyConfigReqInfo info = new GetCompanyConfigReqInfo();
        info.setCompanyId(companyId);
        GetCompanyConfigTrans trans = new GetCompanyConfigTrans(info);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getRemarkList(long lastUpdateTime) {
        GetRemarkNameReqInfo info = new GetRemarkNameReqInfo();
        info.setLastUpdateTime(lastUpdateTime);
        GetRemarkListTrans trans = new GetRemarkListTrans(info);
        send(trans);
        return trans;
    }

    /**
     * Reads the last update time from FNPreferences.UPDATE_VISIBLE_TIMETAG, with 0 as the default.
     * The overload below takes the value from the caller instead.
     */
    public static FNHttpsTrans getVisiblePermission() {
        GetVisiblePermissionReqInfo info = new GetVisiblePermissionReqInfo();
        info.setLastUpdateTime(FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0));
        GetVisiblePermissionTrans trans = new GetVisiblePermissionTrans(info);
        FNHttpClient.send(trans);
        return trans;
    }

    public static FNHttpsTrans getVisiblePermission(long lastUpdateTime) {
        GetVisiblePermissionReqInfo info = new GetVisiblePermissionReqInfo();
        info.setLastUpdateTime(lastUpdateTime);
        GetVisiblePermissionTrans trans = new GetVisiblePermissionTrans(info);
        FNHttpClient.send(trans);
        return trans;
    }

    public static FNHttpsTrans checkSmsCode(String mobile, String countryCode, String smsCode,
            int type) {
        // The request takes the code first, then the country code, the number and the purpose.
        CheckSmsCodeReqInfo req = new CheckSmsCodeReqInfo(smsCode, countryCode, mobile, type);
        CheckSmsCodeTrans trans = new CheckSmsCodeTrans(req);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The password is encrypted against this transaction's header, which is why BindAccountTrans
     * is created before any field is set. The request object is then filled in place after
     * construction.
     */
    public static FNHttpsTrans bindAccount(String account, String password, String authCode) {
        BindAccountReqInfo info = new BindAccountReqInfo();
        BindAccountTrans trans = new BindAccountTrans(info);
        info.setAccount(account);
        info.setValidCode(authCode);
        info.setPassword(FNHttpsPolicy.encryptPW(password, trans.getReqHeader()));
        info.setMac(DeviceUtils.getDeviceSerial());
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Sends the email and its activation code with the device serial; nothing here is encrypted.
     */
    public static FNHttpsTrans bindMailAccount(String email, String activeCode) {
        BindMailAccountReqInfo info = new BindMailAccountReqInfo();
        info.setEmail(email);
        info.setActiveCode(activeCode);
        info.setMac(DeviceUtils.getDeviceSerial());
        BindMailAccountTrans trans = new BindMailAccountTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans getUserActiveStatus(String email) {
        GetUserActiveStatusReqInfo info = new GetUserActiveStatusReqInfo();
        info.setEmail(email);
        info.setMac(DeviceUtils.getDeviceSerial());
        GetUserActiveStatusTrans trans = new GetUserActiveStatusTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans inviteActive(String guid) {
        InviteActiveReqInfo info = new InviteActiveReqInfo();
        info.setGuid(guid);
        info.setMac(DeviceUtils.getDeviceSerial());
        InviteActiveTrans trans = new InviteActiveTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans removeMobile() {
        RemoveMobileReqInfo info = new RemoveMobileReqInfo();
        info.setMac(DeviceUtils.getDeviceSerial());
        RemoveMobileTrans trans = new RemoveMobileTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Parses the id to a long. If that fails, it prints the stack trace and still sends with uid
     * 0, whereas getUpgradeMsg skips the request when the uid is 0. enable true sends isActive 1
     * and false sends 0.
     */
    public static final FNHttpsTrans fetchMessageForSpecialContact(String id, boolean enable) {
        FetchSpecialContactMessageReqInfo info = new FetchSpecialContactMessageReqInfo();
        long uid;
        try {
            uid = Long.parseLong(id);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            uid = 0;
        }
        info.setUid(uid);
        info.setMac(DeviceUtils.getDeviceSerial());
        info.setIsActive(enable ? 1 : 0);
        FetchSpecialContactMessageTrans trans = new FetchSpecialContactMessageTrans(info);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans fetchTasks() {
        FetchTasksReqInfo info = new FetchTasksReqInfo();
        info.setTimetag(FNPreferences.TODO_TASKS_TIMETAG.getLong(0));
        FetchTasksTrans trans = new FetchTasksTrans(info);
        send(trans);
        return trans;
    }

    /**
     * Stamps the caller's Task with the device serial before sending, so the passed object is
     * modified in place and is itself the request.
     */
    public static final FNHttpsTrans changeTask(Task task) {
        task.setMac(DeviceUtils.getDeviceSerial());
        ChangeTasksTrans trans = new ChangeTasksTrans(task);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans deleteTask(long taskId) {
        DeleteTaskReqInfo reqInfo = new DeleteTaskReqInfo();
        reqInfo.setId(taskId);
        DeleteTaskTrans trans = new DeleteTaskTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * absTime true sends type 2 and false sends type 1; alarmTime goes into the timetag field
     * either way. Example: setTaskAlarm(5, t, true) sends id 5, timetag t and type 2.
     */
    public static final FNHttpsTrans setTaskAlarm(long taskId, long alarmTime, boolean absTime) {
        SetTaskAlarmReqInfo reqInfo = new SetTaskAlarmReqInfo();
        reqInfo.setId(taskId);
        reqInfo.setTimetag(alarmTime);
        reqInfo.setType(absTime ? 2 : 1);
        SetTaskAlarmTrans trans = new SetTaskAlarmTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans setTaskStatus(long taskId, int status) {
        SetTaskStatusReqInfo reqInfo = new SetTaskStatusReqInfo();
        reqInfo.setId(taskId);
        reqInfo.setStatus(status);
        SetTaskStatusTrans trans = new SetTaskStatusTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * A labelId of 0 leaves the label list unset; any other value sends a one-element list. For
     * example, labelId 7 sends [7], while labelId 0 sends only the task id.
     */
    public static final FNHttpsTrans setTaskLabel(long taskId, long labelId) {
        SetTaskLabelsReqInfo reqInfo = new SetTaskLabelsReqInfo();
        reqInfo.setId(taskId);
        if (labelId != 0) {
            List<Long> labelIds = new ArrayList<>(1);
            labelIds.add(labelId);
            reqInfo.setLabelIds(labelIds);
        }
        SetTaskLabelsTrans trans = new SetTaskLabelsTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * Always sends timetag 0 instead of reading a stored value, unlike fetchTasks and
     * fetchUnreadTaskMessages.
     */
    public static FNHttpsTrans fetchLabels() {
        FetchLabelsReqInfo reqInfo = new FetchLabelsReqInfo();
        reqInfo.setTimetag(0);
        FetchLabelsTrans trans = new FetchLabelsTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * Copies only the id and name from the label into the request.
     */
    public static FNHttpsTrans updateLabel(Label label) {
        UpdateLabelsReqInfo reqInfo = new UpdateLabelsReqInfo();
        reqInfo.setId(label.getId());
        reqInfo.setName(label.getName());
        UpdateLabelsTrans trans = new UpdateLabelsTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans deleteLabel(long id) {
        DeleteLabelReqInfo reqInfo = new DeleteLabelReqInfo();
        reqInfo.setId(id);
        DeleteLabelsTrans trans = new DeleteLabelsTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * The timetag comes from the caller and next is sent as the pullUp flag.
     */
    public static FNHttpsTrans fetchTaskComments(long taskId, long timetag, boolean next) {
        FetchTaskCommentReqInfo reqInfo = new FetchTaskCommentReqInfo();
        reqInfo.setTaskId(taskId);
        reqInfo.setTimetag(timetag);
        reqInfo.setPullUp(next);
        FetchTaskCommentTrans trans = new FetchTaskCommentTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans addTaskComment(long taskId, String content) {
        AddTaskCommentReqInfo reqInfo = new AddTaskCommentReqInfo();
        reqInfo.setTaskId(taskId);
        reqInfo.setCommentContent(content);
        AddTaskCommentTrans trans = new AddTaskCommentTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static FNHttpsTrans deleteTaskComment(long taskId, long commentId) {
        DeleteTaskCommentReqInfo reqInfo = new DeleteTaskCommentReqInfo();
        reqInfo.setTaskId(taskId);
        reqInfo.setCommentId(commentId);
        DeleteTaskCommentTrans trans = new DeleteTaskCommentTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * Reads its timetag from FNPreferences.UNREAD_TASK_MESSAGE_TIMETAG, defaulting to 0, and adds
     * the device serial.
     */
    public static FNHttpsTrans fetchUnreadTaskMessages() {
        FetchUnreadTaskMessagesReqInfo reqInfo = new FetchUnreadTaskMessagesReqInfo();
        reqInfo.setTimetag(FNPreferences.UNREAD_TASK_MESSAGE_TIMETAG.getLong(0));
        reqInfo.setMac(DeviceUtils.getDeviceSerial());
        FetchUnreadTaskMessagesTrans trans = new FetchUnreadTaskMessagesTrans(reqInfo);
        send(trans);
        return trans;
    }

    /**
     * all true sends type 2 and false sends type 1, while Message.getMessageType chooses the
     * message type from the comment flag. Example: all false with comment true sends type 1 plus
     * whatever type getMessageType returns for true.
     */
    public static FNHttpsTrans setTaskMsgRead(long taskId, boolean all, boolean comment) {
        SetTaskMsgReadReqInfo reqInfo = new SetTaskMsgReadReqInfo();
        reqInfo.setTaskId(taskId);
        reqInfo.setMessageType(Message.getMessageType(comment));
        reqInfo.setType(all ? 2 : 1);
        reqInfo.setMac(DeviceUtils.getDeviceSerial());
        SetTaskMsgReadTrans trans = new SetTaskMsgReadTrans(reqInfo);
        send(trans);
        return trans;
    }

    public static final FNHttpsTrans elearningSign(String courseScheduleCode) {
        ElearningSignReqInfo reqInfo = new ElearningSignReqInfo();
        reqInfo.setCourseScheduleCode(courseScheduleCode);
        ElearningSignTrans trans = new ElearningSignTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * Long.parseLong on the session account throws NumberFormatException for a null or non-numeric
     * account, and this method does not catch it, whereas getUpgradeMsg returns null in that case.
     */
    public static final FNHttpsTrans fetchSupervision() {
        FetchSupervisionReqInfo reqInfo = new FetchSupervisionReqInfo();
        reqInfo.setUserId(Long.parseLong(UserSession.getAccount()));
        FetchSupervisionTrans trans = new FetchSupervisionTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The uid string is parsed with Long.parseLong, and a non-numeric value throws out of this
     * method before anything is sent.
     */
    public static final FNHttpsTrans fetchWorkStatus(String uid) {
        FetchWorkStatusReqInfo reqInfo = new FetchWorkStatusReqInfo();
        reqInfo.setUserId(Long.parseLong(uid));
        FetchWorkStatusTrans trans = new FetchWorkStatusTrans(reqInfo);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }

    /**
     * The WorkStatus object itself is the request; no separate request object is built.
     */
    public static final FNHttpsTrans setWorkStatus(WorkStatus workStatus) {
        SetWorkStatusTrans trans = new SetWorkStatusTrans(workStatus);
        trans.setPreDo(false);
        send(trans);
        return trans;
    }



    /**
     * Queues a transaction to run asynchronously. With no network available, it sets
     * NETWORK_DISCONNECT on the transaction, dispatches the transaction's remote form through
     * RemoteSender and returns null instead of a task. The builders above ignore this return value
     * and hand back the transaction either way, so an offline failure shows up through that result
     * code.
     */
    public static HttpTask send(FNHttpsTrans trans) {
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            trans.setResCode(AppHttpResCode.NETWORK_DISCONNECT);
            RemoteSender.dispatch(trans.toRemote(), false);
            return null;
        }
        return HttpTaskManager.getInstance().reqHttpTask(trans);
    }

    /**
     * Handles the offline case the same way as send. When online, it builds an
     * HttpsOKFoPostSyncTask, calls its run() directly and returns what run() returns, instead of
     * queuing through HttpTaskManager. None of the builders in this class call it.
     */
    public static HttpTask syncSend(FNHttpsTrans trans) {
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            trans.setResCode(AppHttpResCode.NETWORK_DISCONNECT);
            RemoteSender.dispatch(trans.toRemote(), false);
            return null;
        }
        return new HttpsOKFoPostSyncTask(trans).run();
    }

    /**
     * Cancels through HttpTaskManager using the transaction as the key, which is why the builders
     * return the transaction they sent.
     */
    public static void cancel(HttpTrans trans) {
        HttpTaskManager.getInstance().cancelTaskForKey(trans);
    }

    /**
     * buildBgReq runs before the network check, so the background record exists whichever way the
     * request goes. Offline, the transaction is handed to BgRequestHelper.submitRecord and nothing
     * is dispatched, so no NETWORK_DISCONNECT code is set as in send. Online, it is queued just
     * like send. Callers set it up with addBgReq first, as setSessionTop and the favour methods
     * do.
     */
    public static void sendBg(FNHttpsTrans trans) {
        trans.buildBgReq();
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            BgRequestHelper.submitRecord(trans);
            return;
        }
        HttpTaskManager.getInstance().reqHttpTask(trans);
    }

    /**
     * Requeues a transaction without calling buildBgReq again. Offline it returns without doing
     * anything: no record is submitted, no result code is set and nothing is dispatched.
     */
    public static void reSendBg(FNHttpsTrans trans) {
        if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
            return;
        }
        HttpTaskManager.getInstance().reqHttpTask(trans);
    }

    /**
     * Rebuilds a transaction from a stored command code and its JSON body. The recognised codes
     * are feedback submission, favour deletion, favour addition and session pin and unpin; any
     * other code returns null. Only the favour-addition body is parsed inside a try, so a failure
     * there is logged and gives null, while parse errors for the other codes reach the caller. The
     * rebuilt transactions get no addBgReq or setPreDo calls here.
     */
    public static HttpTrans createBgTrans(int cmd, String body) {
        HttpTrans trans = null;
        switch (cmd) {
            case FNHttpsPolicy.CMD.SUBMIT_FEEDBACK:
                CreateFeedbackReqInfo feedbackReqInfo = JSON.parseObject(body, CreateFeedbackReqInfo.class);
                trans = new CreateFeedbackTrans(feedbackReqInfo);
                break;
            case FNHttpsPolicy.CMD.DELETE_FAVORS:
                DeleteFavorReqInfo deleteFavorReqInfo = JSON.parseObject(body, DeleteFavorReqInfo.class);
                trans = new DeleteFavorTrans(deleteFavorReqInfo);
                break;
            case FNHttpsPolicy.CMD.ADD_FAVORS:
                List<FavorModel> list = null;
                try {
                    // The favour body is parsed as a JSON array of FavorModel rather than as an
                    // AddFavorReqInfo object.
                    list = JSON.parseArray(body, FavorModel.class);
                } catch (Exception e) {
                    LogUtil.logTrace(TAG, "Exception disappear: " + e.getMessage());
                }
                // A null list, whether it comes from a caught exception or from parseArray
                // returning null, leaves trans null for this code.
                if (list != null) {
                    AddFavorReqInfo info = new AddFavorReqInfo();
                    info.addAll(list);
                    trans = new AddFavorTrans(info);
                }
                break;

            case FNHttpsPolicy.CMD.SESSION_SET_TOP:
                SessionTopInfo setTopInfo = JSON.parseObject(body, SessionTopInfo.class);
                trans = new SetSessionTopTrans(setTopInfo);
                break;
            case FNHttpsPolicy.CMD.SESSION_CANCEL_TOP:
                SessionTopInfo canTopInfo = JSON.parseObject(body, SessionTopInfo.class);
                trans = new CancelSessionTopTrans(canTopInfo);
                break;
            default:
                break;
        }
        return trans;
    }
}
