/*
 * Shows an OK/cancel dialog for a page and reports which button was pressed. The title, both
 * button names and the message come from the JSON params. No dialog and no reply follow when
 * params fail to parse, when title and message are both empty, or when the activity is gone or
 * finishing.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 功能：消息确认框Action实现类
 */
public class ConfirmAction extends JsAction {

	public ConfirmAction(JSMessage jsMessage, YXWebViewFragment fragment) {
		super(jsMessage, fragment);
	}

	@Override
	public void excute() {
		JSONObject params = JsonParseUtil.parseJsonObject(jsMessage.params);
		if (params == null) {
			return;
		}
		String title = getString(params,"title").trim();
		String okname = getString(params,"confirmName").trim();
		String cancelname = getString(params,"cancelName").trim();
		String message = getString(params,"message");
		if(TextUtils.isEmpty(title) && TextUtils.isEmpty(message)){
			return;
		}
		if(mActivity == null || mActivity.isFinishing()){
			return;
		}
		MessageDialogs.showOkCancelDialog(mActivity, title, message, okname, cancelname,false,
				new MessageDialogs.ConfirmCallback() {

					@Override
					public void doOkAction() {
						jsCallBack(1);
					}

					@Override
					public void doCancelAction() {
						jsCallBack(2);
					}
				}).show();

	}

	/**
	 * Sends the choice as data in a SUCCESS reply: 1 for the confirm button, 2 for cancel.
	 */
	private void jsCallBack(int choice) {
		JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
		json.put("data", choice);
		callJs(json);
	}
}
