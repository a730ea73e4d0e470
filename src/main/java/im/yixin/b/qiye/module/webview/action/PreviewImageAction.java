/*
 * Opens the image previewer on a list of urls sent by the web page, starting at the given index,
 * and replies SUCCESS. A missing or empty values array gets a FAILURE reply instead.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.ArrayList;

public class PreviewImageAction extends JsAction {


    public PreviewImageAction(JSMessage message, YXWebViewFragment fragment) {
        super(message, fragment);
    }

    @Override
    public void excute() {

        JSONObject object = JSON.parseObject(jsMessage.params);
        // A null parse result becomes an empty object, so the lookups below still run, giving no
        // values and falling through to the failure reply.
        if (object == null) {
            object = new JSONObject();
        }
        int index = object.getIntValue("index");
        JSONArray value = object.getJSONArray("values");
        if (value != null && value.size() > 0){
            ArrayList<String> list = new ArrayList<String>();
            for(int i = 0; i<value.size(); i++){
                list.add(value.getString(i));
            }
            // The index is passed on unchecked against the list size.
            PreviewUrlOrFileActivity.startAt(mActivity, list, index);
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));
            return;
        }
        JSONObject jo = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
        jo.put("data", "param error");
        callJs(jo);
    }


}
