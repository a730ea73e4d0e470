package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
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

    private static HashMap<SoftReference<YXWebViewFragment>, JsActionManager> jsActionManagers = new HashMap<>();

    private Set<JsAction> jsActions = new HashSet<>();

    private Set<JsAction> promissActions = new HashSet<>();

    private JsActionManager() {
    }

    public static JsActionManager getInstance(YXWebViewFragment fragment) {
        Iterator<Map.Entry<SoftReference<YXWebViewFragment>, JsActionManager>> itr = jsActionManagers.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<SoftReference<YXWebViewFragment>, JsActionManager> entry = itr.next();
            YXWebViewFragment ref = entry.getKey().get();
            if (ref == null) {
                itr.remove();
            } else {
                if (ref.equals(fragment)) {
                    return entry.getValue();
                }
            }
        }
        JsActionManager actionManeger = new JsActionManager();
        SoftReference<YXWebViewFragment> ref = new SoftReference<>(fragment);
        jsActionManagers.put(ref, actionManeger);
        return actionManeger;
    }

    public void saveAction(JsAction action) {
        if (action == null) {
            return;
        }
        jsActions.add(action);
    }

    public void saveActionForPromiss(JsAction action) {
        if (action == null) {
            return;
        }
        promissActions.add(action);
    }

    public void clear() {
        if (jsActions != null && !jsActions.isEmpty()) {
            jsActions.clear();
        }
        if (promissActions != null && !promissActions.isEmpty()) {
            promissActions.clear();
        }
    }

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

    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Iterator<JsAction> itr = promissActions.iterator();
        while (itr.hasNext()) {
            JsAction action = itr.next();
            if (action.requsetCode == requestCode) {
                itr.remove();
                action.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static JsAction createAction(YXWebViewFragment fragment, JSMessage jsMessage) {
        JsAction action = null;
        switch (jsMessage.methodName) {
            case "init":
                action = new InitAction(jsMessage, fragment);
                break;
            case "alert":
                action = new AlertAction(jsMessage, fragment);
                break;
            case "updateBarColor":
                action = new SetTitleBgColorAction(jsMessage, fragment);
                break;
            case "setTitle":
                action = new SetTitleAction(jsMessage, fragment);
                break;
            case "toast":
                action = new ToastAction(jsMessage, fragment);
                break;
            case "hideOptionMenu":
                action = new DismissMenuAction(jsMessage, fragment);
                break;
            case "setMoreButtons":
                action = new ShowMenusAction(jsMessage, fragment);
                break;
            case "closeWebView":
                action = new CloseAction(jsMessage, fragment);
                break;
            case "getNetworkType":
                action = new GetNetWorkState(jsMessage, fragment);
                break;
            case "isNetAvailable":
                action = new GetNetWorkState(jsMessage, fragment);
                break;
            case "openP2P":
                action = new P2PChatAction(jsMessage, fragment);
                break;
            case "captureBackAction":
                action = new LockedBackAction(jsMessage, fragment);
                break;
            case "clearBackActionCapture":
                action = new UnlockedBackAction(jsMessage, fragment);
                break;
            case "setOptionButtons":
                action = new BuiltTitleBtnsAction(jsMessage, fragment);
                break;
            case "pickImage":
                action = new GetImagesAction(jsMessage, fragment);
                break;
            case "uploadImage":
                action = new UploadImagesAction(jsMessage, fragment);
                break;
            case "previewImage":
                action = new PreviewImageAction(jsMessage, fragment);
                break;
            case "getLocation":
                action = new GetAMapLocationAction(jsMessage, fragment);
                break;
            case "selectMember":
                action = new SelectContactAction(jsMessage, fragment, false);
                break;
            case "selectDepart":
                action = new SelectDepartAction(jsMessage, fragment);
                break;
            case "userCard":
                action = new ProfileCardAction(jsMessage, fragment);
                break;
            case "openChat":
                action = new P2PChatAction(jsMessage, fragment);
                break;
            case "confirm":
                action = new ConfirmAction(jsMessage, fragment);
                break;
            case "actionsheet":
                action = new ActionSheet(jsMessage, fragment);
                break;
            case "dropdownMenu":
                action = new SelectorDialogAction(jsMessage, fragment);
                break;
            case "datepicker":
                action = new DatePickerAction(jsMessage, fragment);
                break;
            case "timepicker":
                action = new TimePickerAction(jsMessage, fragment);
                break;
            case "getUserAgentInfo":
                action = new GetUserAgentInfoAction(jsMessage, fragment);
                break;
            case "datetimepicker":
                action = new CalendarPickerAction(jsMessage, fragment);
                break;
            case "getClientInfo":
                action = new GetClientInfoAction(jsMessage, fragment);
                break;
            case "downPackage":
                action = new UpgradAction(jsMessage, fragment);
                break;
            case "selectNoticeMember":
                action = new SelectINoticeContactAction(jsMessage, fragment);
                break;
            case "selectGroupMember":
                action = new NewSelectNoticeContactAction(jsMessage, fragment);
                break;
            case "selectTransmitMember":
                action = new TransmitAction(jsMessage, fragment);
                break;
            case "clientSynchronize":
                action = new ClientSyncAction(jsMessage, fragment);
                break;
            case "getWifiList":
                action = new GetWifiListAction(jsMessage, fragment);
                break;
            case "getWifiDetail":
                action = new GetWifiInfoAction(jsMessage, fragment);
                break;
            case "getMobileId":
                action = new GetMobileIdAction(jsMessage, fragment);
                break;
            case "openViewContainer":
                action = new OpenViewContainerAction(jsMessage, fragment);
                break;
            case "getDataFromOpener":
                action = new GetDataFromOpenerAction(jsMessage, fragment);
                break;
            case "setBackDataForOpener":
                action = new SetBackDataFromOpenerAction(jsMessage, fragment);
                break;
            case "previewFile":
                action = new PreviewFileAction(jsMessage, fragment);
                break;
            case "mailLogin":
                action = new EmailLoginAction(jsMessage, fragment);
                break;
            case "mailGetId":
                action = new EmailGetIdAction(jsMessage, fragment);
                break;
            case "viewAttach":
                action = new ViewAttachmentAction(jsMessage, fragment);
                break;
            case "mailDeleteByMid":
                action = new DeleteByMid(jsMessage, fragment);
                break;
            case "mailUpload":
                action = new UploadAttachmentAction(jsMessage, fragment);
                break;
            case "getNameByEmail":
                action = new NameByEmailAction(jsMessage, fragment);
                break;
            case "viewLoading":
                action = new ShowProgressAction(jsMessage, fragment);
                break;
            case "viewLoadingClose":
                action = new CloseProgressAction(jsMessage, fragment);
                break;
            case "listenKeybord":
                action = new LockedKeyDownAction(jsMessage, fragment);
                break;
            case "sendToChat":
                action = new SendEmailToChatAction(jsMessage, fragment);
                break;
            case "replyMail":
                action = new ReplyMailAction(jsMessage, fragment);
                break;
            case "transMail2Name":
                action = new TransMail2NameAction(jsMessage, fragment);
                break;
            case "userInfo":
                action = new OpenCardByEmailAction(jsMessage, fragment);
                break;
            case "checkVirtualPosition":
                action = new CheckVirtualPositionAction(jsMessage, fragment);
                break;
            case "eventAlert":
                action = new EventAlertAction(jsMessage, fragment);
                break;
            case "callAliPay":
                action = new AlipayAction(jsMessage, fragment);
                break;
            case "setTitleBarVisible":
                action = new SetTitleBarVisibleAction(jsMessage, fragment);
                break;
            default:
                dntFindMethod(fragment, jsMessage);
                break;
        }
        return action;
    }

    /**
     * 未找到该JS API，返回错误提示。
     */
    private static void dntFindMethod(YXWebViewFragment fragment, JSMessage jsMessage) {
        JSONObject json = new JSONObject();
        json.put("code", JsonParseUtil.JsResponseType.NOMETHOD.getCode());
        //回调JS函数
        if (fragment != null) {
            fragment.jsApiOnCallback(jsMessage.id, json);
        }
    }
}
