/*
 * Replies to JS, always with success, with the MD5 of Settings.Secure.ANDROID_ID as the device id.
 */
package im.yixin.b.qiye.module.webview.action;

import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class GetMobileIdAction extends JsAction {
    public GetMobileIdAction(JSMessage message, YXWebViewFragment fragment) {
        super(message, fragment);
    }

    @Override
    public void excute() {
        String md5 = Md5Utils.md5(Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        // data holds the hash string itself, not a nested object.
        obj.put("data", md5);
        callJs(obj);
    }
}
