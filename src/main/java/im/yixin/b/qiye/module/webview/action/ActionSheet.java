/*
 * Shows a list dialog built from a page's request and reports the user's choice back to the page.
 * excute parses the JSON params, reads title, btnName and items, and passes them to showDialog
 * while the activity is still usable. Bad JSON, missing items or a finishing activity end the call
 * with no reply. showDialog adds one row per item and sets two listeners, each sending a SUCCESS
 * reply through callJs: a row tap returns that item's JSON object, and the button returns null
 * data.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ListAlertDialog;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 功能：显示列表弹框
 */
public class ActionSheet extends JsAction {

    public ActionSheet(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    public void excute() {

        JSONObject json;
        // Malformed params make fastjson throw, and the catch turns that into a silent no-op
        // instead of a crash.
        try {
            json = JSON.parseObject(jsMessage.params);
        } catch (RuntimeException e) {
            return;
        }
        if (json == null) {
            return;
        }
        String title = getString(json,"title").trim();
        String buttonName = getString(json,"btnName").trim();
        // An empty or whitespace-only btnName falls back to "取消", because the trim above leaves
        // such names empty.
        if (TextUtils.isEmpty(buttonName)) {
            buttonName = "取消";
        }
        final JSONArray items = json.getJSONArray("items");

        if (items == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        showDialog(mActivity, title, buttonName, items);

    }

    public void showDialog(Context context, String titleText, String btnText, final JSONArray items) {

        final ListAlertDialog dialog = new ListAlertDialog(context);
        dialog.setTitleText(titleText);
        dialog.setPositiveText(btnText);

        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String color = item.getString("color");
            // A bare hex value gets its leading "#", so "FF3300" becomes "#FF3300"; a missing or
            // empty color is passed on unchanged.
            if (!TextUtils.isEmpty(color)) {
                color = "#" + color;
            }
            dialog.addItem(item.getString("name"), color);
        }

        dialog.itemClickListener = new ListAlertDialog.ItemClickListener() {

            @Override
            public void onItemClick(View v, int position, Pair<String, String> pair) {
                JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                // position indexes items directly, which works because the rows were added in the
                // same order as items.
                JSONObject item = items.getJSONObject(position);
                json.put("data", item);
                callJs(json);

            }
        };
        dialog.buttonClickListener = new ListAlertDialog.ButtonClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                json.put("data", null);
                callJs(json);
            }
        };
        dialog.show();
    }

}
