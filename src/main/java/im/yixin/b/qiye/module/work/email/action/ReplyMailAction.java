/*
 * Opens the reply composer for a mail shown in the web page. It reads "mid", "type" and the
 * "recipients" and "copier" string arrays from the message params. It then logs an analytics event
 * and starts SendInlineEmailActivity with those values. No answer is sent back to the page.
 */
package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.activity.SendInlineEmailActivity;

import java.util.ArrayList;

public class ReplyMailAction extends JsAction {


    public ReplyMailAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage,fragment);
    }

    @Override
    public void excute() {

        // Missing params become an empty object, so mid and type are then null.
        JSONObject dataJson = JSON.parseObject(jsMessage.params);
        if (dataJson == null) {
            dataJson = new JSONObject();
        }
        String mid = dataJson.getString("mid");
        JSONArray recipientArray = dataJson.getJSONArray("recipients");
        ArrayList<String> recipients = new ArrayList<String>();
        // A missing array leaves its list empty rather than null, so SendInlineEmailActivity
        // receives two non-null lists.
        if(recipientArray != null) {
            for(int i = 0;i<recipientArray.size();i++) {
                recipients.add(recipientArray.getString(i));
            }
        }
        String type  = dataJson.getString("type");

        JSONArray copierArray = dataJson.getJSONArray("copier");
        ArrayList<String> copies = new ArrayList<String>();
        if(copierArray != null) {
            for(int i = 0;i<copierArray.size();i++) {
                copies.add(copierArray.getString(i));
            }
        }

        mActivity.trackEvent(AnalyticsEvents.EventName.IntoReplyMail, null);
        SendInlineEmailActivity.start(mActivity,recipients,copies,mid,type);
    }

}
