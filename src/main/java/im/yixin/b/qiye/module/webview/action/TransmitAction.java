/*
 * Lets a web page have the user pick a single forwarding target and returns it to the JavaScript.
 * excute applies the page's ignore-permission flag, opens either a preview of given ids or the
 * forward picker, and registers with JsActionManager. onActivityResult resets the flag and answers
 * with one entry holding openid, name, isteam and an empty headImg. Exactly one pick is needed for
 * a success reply; any other count yields a failure reply with an empty data array.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.selector.activity.SelectorPreViewActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.SelectorConfig;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.List;

public class TransmitAction extends JsAction {
    /**
     * Set from the page's config in excute and read in onActivityResult to choose between raw ids
     * and encrypted ids.
     */
    private boolean mDisableEncrypt;

    public TransmitAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        SelectorConfig config = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = config.isDisableEncrypt();
        ContactTreeCache.getInstance().ignoreVisiblePermission(config.isIgnorePermission());
        requsetCode = RequestCode.TRANSFER;
        // Preselected ids open the preview screen; otherwise the forward picker opens. Both use
        // the TRANSFER request code.
        if (config.getSelectedIds().size() > 0) {
            SelectorPreViewActivity.start(mActivity, config.getSelectedIds(), requsetCode);
        } else {
            SelectorOptions options = SelectorConfigs.forwardConfig(null);
            ContactSelectActivity.start(mActivity, options, requsetCode);
        }
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset on every result, so the override never outlives the picker.
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (resultCode == Activity.RESULT_OK) {
            JSONArray array = new JSONArray();
            List<String> contactId = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
            List<Integer> types = SelectorResultCache.getResultTypes();
            List<String> names = SelectorResultCache.getResultStrings("RESULT_DATA_NAME");
            JSONObject object;
            // Success only for exactly one pick. For example, two picks, zero picks or a null list
            // all fall to the failure branch.
            if (contactId != null && contactId.size() == 1) {
                JSONObject obj = new JSONObject();
                // The openid comes straight from the picked id, which is a team id when a team was
                // picked.
                String openId = mDisableEncrypt ? contactId.get(0) : JssdkSecurity.encryptUid(contactId.get(0));
                obj.put("openid", openId);
                // The name falls back to an empty string when no names were cached.
                String name = (names == null || names.size() <= 0) ? "" : names.get(0);
                obj.put("name", name);
                boolean isTeam = (types.get(0) == IContact.Type.Team);
                obj.put("isteam", isTeam);
                obj.put("headImg", "");
                array.add(obj);
                object = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            } else {
                object = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
            }
            // data is set in both branches, so a failure reply still carries an empty array.
            object.put("data", array);
            callJs(object);
        }
    }

    /**
     * Returns null for a null or empty URL. Otherwise it returns the URL's mapping from the JSON
     * stored in AccountPrefs.getDefaultIconUrl(), or the URL itself when there is no mapping or
     * the JSON parses to null.
     */
    public static String getDefalutIcon(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        JSONObject iconUrls = JSONObject.parseObject(AccountPrefs.getDefaultIconUrl());
        if (iconUrls == null) {
            return imgUrl;
        }
        if (iconUrls.containsKey(imgUrl)) {
            return iconUrls.getString(imgUrl);
        }
        return imgUrl;
    }
}
