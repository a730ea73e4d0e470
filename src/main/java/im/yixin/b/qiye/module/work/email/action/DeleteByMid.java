/*
 * Handles a web page's request to delete one mail, named by "mid" in the message params, once the
 * user confirms a dialog. On confirmation it removes the local record and the message, answers the
 * page with success, notifies the fragment and closes it. Cancelling sends no reply.
 */
package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.qiye.R;

public class DeleteByMid extends JsAction {

    public final static String EXTRA_PARAM = "data";

    public DeleteByMid(JSMessage jsMessage, YXWebViewFragment  fragment) {
        super(jsMessage,fragment);
    }

    @Override
    public void excute() {
        // Missing params become an empty object, so mid is then null and is still passed on.
        JSONObject dataJson = JSON.parseObject(getJsMessage().params);
        if (dataJson == null) {
            dataJson = new JSONObject();
        }
        final String mid = dataJson.getString("mid");
        if(mActivity == null || mActivity.isFinishing())
            return;
        String title = mActivity.getString(R.string.inline_email_delete_title);
        MessageDialogs.showConfirmDialog(mActivity,null,title,true,new MessageDialogs.ConfirmCallback() {
            @Override
            public void doOkAction() {


                // The message id is looked up while the record for mid still exists, before the
                // delete that follows.
                String msgid = EmailTableHelper.getMsgIdByMid(mid);
                EmailTableHelper.delete(mid);

                EmailHelper.deleteMsg(msgid);


                JSONObject data = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);

                // This callback runs after the dialog is dismissed, so the activity is checked
                // again before the page and fragment are touched.
                if(mActivity == null || mActivity.isFinishing())
                    return;
                callJs(data);
                 mFragment.notifyUI(3000, 3012,null);
                 mFragment.close();
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }
}
