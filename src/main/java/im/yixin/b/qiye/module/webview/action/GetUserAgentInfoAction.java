/*
 * Answers a page's request for device details. excute puts the object from getUserAgent under
 * "data" in a success reply and sends it back through callJs.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 获取当前设备的相关信息
 */
public class GetUserAgentInfoAction extends JsAction {

    public GetUserAgentInfoAction(JSMessage jsMessage, YXWebViewFragment mFragment) {
        super(jsMessage, mFragment);
    }

    @Override
    public void excute() {
        //json data
        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
        json.put("data", getUserAgent());
        callJs(json);
    }

    /**
     * 设备信息
     */
    public JSONObject getUserAgent() {
        String appVersion = BuildInfo.getVersionName();

        // The "os" field holds the device model name from Build.MODEL, not an operating-system
        // version string.
        String OS = android.os.Build.MODEL;

        JSONObject data = new JSONObject();
        data.put("os", OS);
        data.put("appVersion", appVersion);
        data.put("engine", "webkit");
        // sdkVersion is a fixed number written into every reply, not read from the platform or the
        // build.
        data.put("sdkVersion", 104);
        return data;
    }
}
