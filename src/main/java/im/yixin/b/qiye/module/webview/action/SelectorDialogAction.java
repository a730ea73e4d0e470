/*
 * Shows a native selector dialog built from the page's "items" and replies once the user picks
 * one. Parameters are parsed once, and each array entry becomes a SelectorItem with its label and
 * value. The dialog's listener then sends a SUCCESS reply with the picked index and that index's
 * original JSON entry. No reply at all is sent when "items" is missing or the activity is gone or
 * finishing.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.SelectorDialog;
import im.yixin.b.qiye.common.ui.views.dialog.SelectorItem;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list: shows the page's "items" (label, value) with "selected" marked and returns the
 * chosen item and its index.
 */
public class SelectorDialogAction extends JsAction {

    public SelectorDialogAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        JSONObject params = JsonParseUtil.parseJsonObject(jsMessage.params);
        // The array is final because the selection listener reads it later to return the page's
        // own entry.
        final JSONArray array = params == null ? null : params.getJSONArray("items");
        if (array == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        List<SelectorItem> items = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            SelectorItem item = new SelectorItem();
            item.label = o.getString("label");
            item.value = o.getString("value");
            items.add(item);
        }
        // Without "selected" the index is -1, which is passed as is to the dialog.
        int selected = params.containsKey("selected") ? params.getIntValue("selected") : -1;
        SelectorDialog dialog = new SelectorDialog(mActivity, getString(params, "title"), selected, items);
        dialog.listener = new SelectorDialog.SelectionListener() {
            @Override
            public void onSelected(SelectorItem item, int index) {
                JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                JSONObject data = new JSONObject();
                data.put("index", index);
                // The raw array entry is returned, not the SelectorItem, so any extra keys the
                // page put on an item come back too; picking index 2 returns array element 2.
                data.put("item", array.getJSONObject(index));
                json.put("data", data);
                callJs(json);
            }
        };
        dialog.show();
    }
}
