/*
 * Turns calls from a page into native actions and holds actions that are waiting for a result.
 * createAction maps a message's method name to a new JsAction subclass, or replies "no method" and
 * returns null. Each web view fragment has its own manager, found through a static map keyed by
 * soft references to the fragments. Actions that started another screen or a permission request
 * are stored in one of two sets. When the fragment forwards onActivityResult or
 * onPermissionResult, every stored action whose requsetCode matches is removed and called back.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsApiNameConfig;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.email.action.DeleteByMid;
import im.yixin.b.qiye.module.work.email.action.EmailGetIdAction;
import im.yixin.b.qiye.module.work.email.action.EmailLoginAction;
import im.yixin.b.qiye.module.work.email.action.LockedKeyDownAction;
import im.yixin.b.qiye.module.work.email.action.NameByEmailAction;
import im.yixin.b.qiye.module.work.email.action.OpenCardByEmailAction;
import im.yixin.b.qiye.module.work.email.action.ReplyMailAction;
import im.yixin.b.qiye.module.work.email.action.SendEmailToChatAction;
import im.yixin.b.qiye.module.work.email.action.TransMail2NameAction;
import im.yixin.b.qiye.module.work.email.action.UploadAttachmentAction;
import im.yixin.b.qiye.module.work.email.action.ViewAttachmentAction;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JsActionManager {

    /**
     * SoftReference does not override equals, so a key matches only the very reference object put
     * in the map. That is why getInstance scans the entries and compares referents instead of
     * calling get.
     */
    private static HashMap<SoftReference<YXWebViewFragment>, JsActionManager> jsActionManagers = new HashMap<>();

    /**
     * This set holds actions waiting for an activity result. The shown action classes do not
     * override equals, so an action is stored by identity, and saving it twice keeps one entry.
     */
    private Set<JsAction> jsActions = new HashSet<>();

    /**
     * This set holds actions waiting for a permission result; it is kept apart so activity results
     * and permission results with the same code do not cross.
     */
    private Set<JsAction> permissionActions = new HashSet<>();

    private JsActionManager() {
    }

    /**
     * The scan drops entries whose fragment has been collected as it goes, and stops at the first
     * live match. Entries after the match are not pruned in that call. For example, with a cleared
     * entry A and a live entry B for this fragment, a scan that meets A first removes it and then
     * returns B's manager.
     */
    public static JsActionManager getInstance(YXWebViewFragment fragment) {
        Iterator<Map.Entry<SoftReference<YXWebViewFragment>, JsActionManager>> itr = jsActionManagers.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<SoftReference<YXWebViewFragment>, JsActionManager> entry = itr.next();
            YXWebViewFragment ref = entry.getKey().get();
            if (ref == null) {
                itr.remove();
            } else {
                // The comparison uses the fragment's equals, which for a fragment is object
                // identity, so each fragment instance gets its own manager.
                if (ref.equals(fragment)) {
                    return entry.getValue();
                }
            }
        }
        // No live entry matched, so a new manager is registered under a fresh soft reference. A
        // later call with the same fragment finds it through the scan above.
        JsActionManager manager = new JsActionManager();
        SoftReference<YXWebViewFragment> ref = new SoftReference<>(fragment);
        jsActionManagers.put(ref, manager);
        return manager;
    }

    /**
     * A null action is ignored rather than stored.
     */
    public void saveAction(JsAction action) {
        if (action == null) {
            return;
        }
        jsActions.add(action);
    }

    public void saveActionForPermission(JsAction action) {
        if (action == null) {
            return;
        }
        permissionActions.add(action);
    }

    /**
     * Both pending sets are emptied, so stored actions never receive their results. The manager
     * itself stays in the static map until its fragment is collected.
     */
    public void clear() {
        if (jsActions != null && !jsActions.isEmpty()) {
            jsActions.clear();
        }
        if (permissionActions != null && !permissionActions.isEmpty()) {
            permissionActions.clear();
        }
    }

    /**
     * Every stored action with this code is called, not just the first. Each one is removed before
     * its callback so it is delivered only once; it must save itself again to wait for another
     * result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<JsAction> itr = jsActions.iterator();
        while (itr.hasNext()) {
            JsAction action = itr.next();
            if (action.requsetCode == requestCode) {
                itr.remove();
                action.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * This works like onActivityResult but over the permission set, and uses each action's
     * onRequestPermissionsResult.
     */
    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Iterator<JsAction> itr = permissionActions.iterator();
        while (itr.hasNext()) {
            JsAction action = itr.next();
            if (action.requsetCode == requestCode) {
                itr.remove();
                action.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * A switch on a String throws if methodName is null, so each message must carry a method name.
     * The case labels must be distinct compile-time constants, so two API names can never share a
     * value. The returned action has not run yet; the caller is expected to call excute.
     */
    public static JsAction createAction(YXWebViewFragment fragment, JSMessage jsMessage) {
        JsAction action = null;
        switch (jsMessage.methodName) {
            case JsApiNameConfig.INIT:
                action = new InitAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.ALERT:
                action = new AlertAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.UPDATE_ACTION_BAR_COLOR:
                action = new SetTitleBgColorAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.SET_TITLE:
                action = new SetTitleAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.TOAST:
                action = new ToastAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.HIDE_OPTION_MENU:
                action = new DismissMenuAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.SHOW_OPTION_MENU:
                action = new ShowMenusAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.CLOSE_WEB_VIEW:
                action = new CloseAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.GET_NETWORK_STATE:
                action = new GetNetWorkState(jsMessage, fragment);
                break;
            // Both network-state names create the same action class, and so do OPEN_P2P and
            // OPEN_CHAT below.
            case JsApiNameConfig.IS_NET_AVAILABLE:
                action = new GetNetWorkState(jsMessage, fragment);
                break;
            case JsApiNameConfig.OPEN_P2P:
                action = new P2PChatAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.CAPTURE_BACKACTION:
                action = new LockedBackAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.CLEAR_CAPTURE:
                action = new UnlockedBackAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.BUILD_TITLE_BTN:
                action = new BuiltTitleBtnsAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.PICK_IMAGE:
                action = new GetImagesAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.UPLOAD_IMAGE:
                action = new UploadImagesAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.PREVIEW_IMAGE:
                action = new PreviewImageAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.GET_LOCATION:
                action = new GetAMapLocationAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.SELECT_MEMBER:
                action = new SelectContactAction(jsMessage, fragment, false);
                break;
            case JsApiNameConfig.SELECT_DEPART:
                action = new SelectDepartAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.USER_CARD:
                action = new ProfileCardAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.OPEN_CHAT:
                action = new P2PChatAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.CONFIRM:
                action = new ConfirmAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.ACTION_SHEET:
                action = new ActionSheet(jsMessage, fragment);
                break;
            case JsApiNameConfig.DROP_DOWN_MENU:
                action = new SelectorDialogAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.DATE_PICKER:
                action = new DatePickerAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.TIME_PICKER:
                action = new TimePickerAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.USER_AGENT:
                action = new GetUserAgentInfoAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.DATE_TIME_PICKER:
                action = new CalendarPickerAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.GET_CLIENT_INFO:
                action = new GetClientInfoAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.JSSDK_DOWN_APK:
                action = new UpgradAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.SELECT_NOTICE_MEMBER:
                action = new SelectINoticeContactAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.SELECT_NOTICE_MEMBER_NEW:
                action = new NewSelectNoticeContactAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.SELECT_TRANSMIT_MEMBER:
                action = new TransmitAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.CLIENT_SYNCHRONIZE:
                action = new ClientSyncAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.GET_WIFI_LIST:
                action = new GetWifiListAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.GET_WIFI_DETAIL:
                action = new GetWifiInfoAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.GET_MOBILE_ID:
                action = new GetMobileIdAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.OPEN_VIEW_CONTAINER:
                action = new OpenViewContainerAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.GET_DATA_FROM_OPENER:
                action = new GetDataFromOpenerAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.SET_BACK_DATA_FOR_OPENER:
                action = new SetBackDataFromOpenerAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.PREVIEW_FILE:
                action = new PreviewFileAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.EMAIL_LOGIN:
                action = new EmailLoginAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_GETID:
                action = new EmailGetIdAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_ATTACHMENT:
                action = new ViewAttachmentAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_DELETE:
                action = new DeleteByMid(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_UPLOAD:
                action = new UploadAttachmentAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_GET_NAME_ID:
                action = new NameByEmailAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_VIEWLOADING:
                action = new ShowProgressAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_VIEWLOADINGCLOSE:
                action = new CloseProgressAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_KEYDOWN:
                action = new LockedKeyDownAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_SEND_TO_CHAT:
                action = new SendEmailToChatAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_REPLY_MAIL:
                action = new ReplyMailAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_TRANS_MAIL_2_NAME:
                action = new TransMail2NameAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.MAIL_USERINFO:
                action = new OpenCardByEmailAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.CHECK_VIRTUAL_POSITION:
                action = new CheckVirtualPositionAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.EVENT_ALERT:
                action = new EventAlertAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.CALLALIPAY:
                action = new AlipayAction(jsMessage, fragment);
                break;
            case JsApiNameConfig.SET_TITLEBAR_VISIBLE:
                action = new SetTitleBarVisibleAction(jsMessage, fragment);
                break;
            default:
                // An unknown name gets a "no method" reply right away, and null is returned, so
                // callers must handle a null action.
                replyMethodNotFound(fragment, jsMessage);
                break;
        }
        return action;
    }

    /**
     * 未找到该JS API，返回错误提示。
     */
    private static void replyMethodNotFound(YXWebViewFragment fragment, JSMessage jsMessage) {
        // The reply carries only the NOMETHOD code and no "data".
        JSONObject json = new JSONObject();
        json.put("code", JsonParseUtil.JsResponseType.NOMETHOD.getCode());
        //回调JS函数
        if (fragment != null) {
            fragment.jsApiOnCallback(jsMessage.id, json);
        }
    }
}
