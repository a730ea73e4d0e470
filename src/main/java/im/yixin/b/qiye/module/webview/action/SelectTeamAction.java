/*
 * Lets a web page pick a team or contacts and returns the choice to its JavaScript as a JSON
 * array. excute reads the selector config, applies the page's ignore-permission flag to the
 * contact tree, and opens either a preview of given ids or a picker built from the config's title,
 * multi-select and show-me settings. It then registers with JsActionManager so onActivityResult is
 * routed here. onActivityResult clears the permission override, then reports one entry flagged
 * isteam for a picked team, or one entry per picked person. mDisableEncrypt carries the page's
 * raw-or-encrypted id choice across the two calls.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.qiye.module.selector.ConditionalContactFilter;
import im.yixin.qiye.module.selector.IconGuidResultHandler;
import im.yixin.qiye.module.selector.NoticeTeamCustomization;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.selector.activity.SelectorPreViewActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.SelectorConfig;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectTeamAction extends JsAction {
    /**
     * Copied from the config in excute and used in onActivityResult to choose between raw ids and
     * the output of JssdkSecurity.encryptUid.
     */
    private boolean mDisableEncrypt;

    public SelectTeamAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        SelectorConfig config = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = config.isDisableEncrypt();
        // The override here follows the page's own flag. onActivityResult always sets it back to
        // false.
        ContactTreeCache.getInstance().ignoreVisiblePermission(config.isIgnorePermission());
        requsetCode = RequestCode.SELECT_TEAM;
        // Preselected ids open the preview screen instead of the picker. Both screens use the same
        // request code.
        if (config.getSelectedIds().size() > 0) {
            SelectorPreViewActivity.start(mActivity, config.getSelectedIds(), requsetCode);
        } else {
            boolean isMultiSelect = config.isMultiSelect();
            boolean isShowMe = config.isShowMe();
            String title = config.getTitle();
            ArrayList<String> selecteds = config.getSelectedIds();
            SelectorOptions options = new SelectorOptions();
            options.title = title;
            options.searchEnabled = false;
            options.multiSelect = isMultiSelect;
            // There is no upper limit on how many entries may be picked.
            options.maxCount = Integer.MAX_VALUE;
            options.contactType = 65540;
            options.emptyHint = "\u60a8\u8fd8\u6ca1\u6709\u5e38\u7528\u8054\u7cfb\u4eba";
            options.preselectedIds = selecteds;
            options.itemFilter = new ConditionalContactFilter(isShowMe);
            // The customization and the mode both receive the SELECT_TEAM code assigned above, so
            // that assignment has to come before these lines.
            options.customization = new NoticeTeamCustomization(requsetCode);
            options.mode = requsetCode;
            options.resultHandler = new IconGuidResultHandler();
            ContactSelectActivity.start(mActivity, options, requsetCode);
        }
        // Saved after the screen is launched so JsActionManager can deliver the activity result
        // back to this action.
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset on every result, whether the user confirmed or cancelled.
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = SelectorResultCache.getIntent();
            List<String> contact = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
            List<Integer> types = SelectorResultCache.getResultTypes();
            // No selection is still a success reply, with an empty data array.
            if (contact == null || contact.size() == 0) {
                JSONArray array = new JSONArray();
                JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                object.put("data", array);
                callJs(object);
                return;
            }

            // A team pick is answered with the team itself, not with its members. The reply holds
            // one entry whose openid is the team id, with an empty headImg and isteam set to true.
            // Only the first result is used in this case.
            if (types.get(0) == IContact.Type.Team) {

                String teamId = contact.get(0);
                Team team = TeamCache.getInstance().getTeam(teamId);
                JSONArray array = new JSONArray();

                JSONObject obj = new JSONObject();
                String openId = mDisableEncrypt ? team.getId() : JssdkSecurity.encryptUid(team.getId());
                obj.put("openid", openId);
                obj.put("name", team.getName());
                obj.put("headImg", "");
                obj.put("isteam", true);
                array.add(obj);

                JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                object.put("data", array);
                callJs(object);

                return;
            }

            // guids, names and icons are parallel lists sharing index i. The loop length comes
            // from guids.
            ArrayList<String> guids = intent.getStringArrayListExtra("guids");
            ArrayList<String> names = SelectorResultCache.getResultStrings("RESULT_DATA_NAME");
            ArrayList<String> imgs = intent.getStringArrayListExtra("icons");

            JSONArray array = new JSONArray();
            for (int i = 0; i < guids.size(); i++) {
                JSONObject obj = new JSONObject();
                String openId = mDisableEncrypt ? guids.get(i) : JssdkSecurity.encryptUid(guids
                        .get(i));
                obj.put("openid", openId);
                obj.put("name", names.get(i));
                // Each icon URL is passed through the default-icon mapping below before it reaches
                // the page.
                obj.put("headImg", getDefalutIcon(imgs.get(i)));
                array.add(obj);
            }
            JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            object.put("data", array);
            callJs(object);
        }
    }

    /**
     * Looks the URL up as a key in the JSON object stored in AccountPrefs.getDefaultIconUrl(). If
     * the key is found, the mapped string replaces the URL; otherwise, or if the stored JSON
     * parses to null, the URL is kept. A null or empty URL returns null.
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
