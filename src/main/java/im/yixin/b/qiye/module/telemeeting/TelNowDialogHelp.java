/*
 * Static helpers that show phone-meeting dialogs: notices about the bound phone number, top-up
 * prompts, a thirty-minute reminder, error handling for starting a meeting or adding members, and
 * an action sheet. The two error helpers branch on the response code in the same way. 408 shows
 * the server message in an info dialog, 410 shows a top-up dialog whose OK opens the given charge
 * URL, and any other code shows a toast or a generic hint. No state is kept between calls.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ListAlertDialog;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.tel.TelMyResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public class TelNowDialogHelp {


    /**
     * Tells the user that no phone number is bound and that one must be bound in personal info
     * before using phone meetings. The dialog has no callback.
     */
    public static void showUnusable(Context context) {
        MessageDialogs.showMessageDialog(context,
                "您还未绑定手机号",
                "在个人信息中绑定手机号，才能正常使用电话会议",
                "知道了",
                true,
                null);
    }

    /**
     * The message says that the bound number is international and that international numbers
     * cannot start phone meetings.
     */
    public static void showUnBind(Context context) {
        MessageDialogs.showMessageDialog(context,
                null,
                "您绑定的手机是国际号码，目前暂不支持国际号码发起电话会议",
                "知道了",
                true,
                null);
    }

    /**
     * The confirm button is labeled with the top-up methods text. The caller's callback decides
     * what OK and Cancel do.
     */
    public static void showChargeDialog(Context context,String title,String con,MessageDialogs.ConfirmCallback callback){

        BaseAlertDialog dialog = MessageDialogs.showOkCancelDialog(
                context
                , title
                , con
                , "充值方式"
                , context.getResources().getString(R.string.cancel)
                , true
                , callback);
        dialog.show();
    }

    /**
     * Reports that the meeting was interrupted because the minutes ran out. OK reads the config
     * when tapped and opens its remaining-minutes URL, doing nothing if no config is loaded. The
     * TYPE_TOAST window type makes the dialog a system-level window, so it does not depend on an
     * activity window.
     */
    public static void showChargeDialogInServer(final Context context){
        BaseAlertDialog dialog = MessageDialogs.showOkCancelDialog(
                context
                , "会议中断"
                , "电话会议的时长已经用尽，如需继续使用，请充值企业账户"
                , "充值方式"
                , context.getResources().getString(R.string.cancel)
                , true
                , new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doCancelAction() {

                    }

                    @Override
                    public void doOkAction() {
                        TelMyResInfo myResInfo = TelConfigManager.getInstance().getTelMyResInfo();
                        if (myResInfo != null){
                            WebViewActivity.startAppNowTask(context, myResInfo.getRemainingMinutesUrl());
                        }
                    }
                });
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialog.show();
    }

    public static void showThirtyMinuteDialog(final Context context, final MessageDialogs.ConfirmCallback confirmCallback) {
        // A null context returns without showing anything. The caller's callback is passed
        // straight to the dialog.
        if (context == null) {
            return;
        }
        String title = context.getResources().getString(R.string.tel_rm_hint_title);
        String remind = context.getResources().getString(R.string.tel_rm_hint_content);
        String remindNo = context.getResources().getString(R.string.tel_now_no);

        BaseAlertDialog dialog = MessageDialogs.showOkCancelDialog(
                context
                , title
                , remind
                , context.getResources().getString(R.string.tel_now_do)
                , remindNo
                , true
                , confirmCallback);
        dialog.show();
    }


    public static void createError(final Context context, FNHttpsTrans trans, final String chargeUrl) {
        // For 408, the server message is shown in an info dialog with an OK button.
        if (trans.getResCode() == 408) {
            String remindNo = context.getResources().getString(R.string.ok);
            MessageDialogs.showInfoDialog(context, trans.getResMsg(), remindNo);
        } else if (trans.getResCode() == 410) {
            TelNowDialogHelp.showChargeDialog(context
                    , "可用时长不足"
                    , "无法发起会议，请为企业账户充值后再继续使用"
                    , new MessageDialogs.ConfirmCallback() {
                        @Override
                        public void doCancelAction() {

                        }

                        @Override
                        public void doOkAction() {
                            // With a null chargeUrl, OK only closes the dialog.
                            if (chargeUrl != null) {
                                WebViewActivity.startApp(context, chargeUrl);
                            }
                        }
                    });
        } else {
            if (!TextUtils.isEmpty(trans.getResMsg())) {
                ToastUtil.showToast(context, trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(context, trans);
            }
        }
    }

    /**
     * Same branching as createError. Only the 410 text differs, saying that more members cannot be
     * added.
     */
    public static void addMemberError(final Context context, FNHttpsTrans trans, final String chargeUrl){
        if (trans.getResCode() == 408) {
            String remindNo = context.getResources().getString(R.string.ok);
            MessageDialogs.showInfoDialog(context, trans.getResMsg(), remindNo);
        } else if (trans.getResCode() == 410) {
            TelNowDialogHelp.showChargeDialog(context
                    , "可用时长不足"
                    , "无法添加更多的人员，请为企业账户充值后再继续使用"
                    , new MessageDialogs.ConfirmCallback() {
                        @Override
                        public void doCancelAction() {

                        }

                        @Override
                        public void doOkAction() {
                            if (chargeUrl != null) {
                                WebViewActivity.startApp(context, chargeUrl);
                            }
                        }
                    });
        } else {
            if (!TextUtils.isEmpty(trans.getResMsg())) {
                ToastUtil.showToast(context, trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(context, trans);
            }
        }
    }

    public static void showSheetNow(Context context,
                                    String title,
                                    String[] items,
                                    ListAlertDialog.ItemClickListener itemClickListener) {
        // Cancel is the positive button, and items are added in array order with the default
        // color. The click listener is assigned before show, so taps on any item reach it.
        ListAlertDialog dialog = new ListAlertDialog(context);
        dialog.setTitleText(title);
        dialog.setPositiveText("取消");
        for (String item : items) {
            dialog.addItem(item, dialog.defaultItemColor);
        }
        dialog.itemClickListener = itemClickListener;
        dialog.show();
    }
}
