/*
 * Shows a single-button message dialog for a page and replies SUCCESS once that button is clicked.
 * Parameters come from JSON, and a blank button name becomes "确定". The call ends with no dialog
 * and no reply when params can't be parsed, when title and message are both empty, or when the
 * activity is gone or finishing.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 功能：消息提示框Action实现类
 */
public class AlertAction extends JsAction {

    public AlertAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject params = JsonParseUtil.parseJsonObject(jsMessage.params);
        if (params == null) {
            return;
        }

        String title = getString(params,"title").trim();
        String buttonName = getString(params,"buttonName").trim();
        if (TextUtils.isEmpty(buttonName)) {
            buttonName = "确定";
        }

        String message = getString(params,"message");

        // Either title or message is enough; message is not trimmed, so whitespace alone still
        // counts as text.
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(message)){
            return;
        }

        if(mActivity == null || mActivity.isFinishing()){
            return;
        }
        MessageDialogs.showMessageDialog(mActivity, title, message, buttonName,false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                callJs(json);
            }
        });
    }
}
