/*
 * Lets a web page pick contacts for an important notice and returns the picks to its JavaScript as
 * a JSON array of openid, name and headImg entries. excute reads the page's selector config, lifts
 * the contact tree's visibility check, and opens either a preview of the given ids or a
 * multi-select picker. It then registers with JsActionManager so the picker's result is routed
 * back to this instance. onActivityResult restores the visibility check, reads the picks from
 * SelectorResultCache, and answers with the members of a picked team or with the picked people.
 * mDisableEncrypt carries the page's raw-or-encrypted choice between the two calls.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.qiye.module.selector.SelectorConfigs;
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

public class SelectINoticeContactAction extends JsAction {
    /**
     * Set in excute from the page's config and read in onActivityResult. When true, raw guids are
     * sent as openids; when false, the output of JssdkSecurity.encryptUid is sent.
     */
    private boolean mDisableEncrypt;

    public SelectINoticeContactAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        SelectorConfig config = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = config.isDisableEncrypt();
        // The override is switched on here and off again at the start of onActivityResult, so it
        // lasts only while the picker is open.
        ContactTreeCache.getInstance().ignoreVisiblePermission(true);
        requsetCode = RequestCode.IMPORTANT_NOTICE_SELECTOR;
        // When the page passes preselected ids, the preview screen opens with them instead of the
        // picker. Both screens use the same request code, so either result lands in
        // onActivityResult.
        if (config.getSelectedIds().size() > 0) {
            SelectorPreViewActivity.start(mActivity, config.getSelectedIds(), requsetCode);
        } else {
            SelectorOptions options = SelectorConfigs.multiSelectConfig(true, false,
                    "", config.getSelectedIds());
            ContactSelectActivity.start(mActivity, options, requsetCode);
        }
        // Saved after the screen is launched so the manager can hand the later activity result
        // back to this instance.
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset before resultCode is checked, so the override is undone when the user cancels as
        // well as when the user confirms.
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        if (resultCode == Activity.RESULT_OK) {
            // The intent is only read in the person branch below, for its guids and icons extras.
            Intent intent = SelectorResultCache.getIntent();
            List<String> contactId = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
            List<Integer> types = SelectorResultCache.getResultTypes();
            // An empty or missing selection still counts as success and is reported with an empty
            // data array.
            if (contactId == null || contactId.size() == 0) {
                JSONArray array = new JSONArray();
                JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                object.put("data", array);
                callJs(object);
                return;
            }

            // Only the first result's type is checked. For a team, only contactId.get(0) is
            // expanded and any other picks are not reported.
            if (types.get(0) == IContact.Type.Team) {

                String teamId = contactId.get(0);
                Team team = TeamCache.getInstance().getTeam(teamId);
                List<TeamMember> members = TeamCache.getInstance().getMembers(teamId);

                // The team is expanded only when the cached member list is complete. For example,
                // a team counting 5 members with 5 cached entries is expanded, while one with 3
                // cached entries takes the else branch.
                if (team.getMemberCount() == members.size()) {
                    JSONArray array = new JSONArray();
                    for (TeamMember member : members) {
                        // the current user is left out
                        if (member.getAccount().equals(UserSession.getAccount())) {
                            continue;
                        }
                        // Members with no cached Contact are skipped, so the array can be shorter
                        // than the member count.
                        Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
                        if (contact == null) {
                            continue;
                        }
                        JSONObject obj = new JSONObject();
                        // The openid is built from the contact's guid, not from the team member's
                        // account.
                        String openId = mDisableEncrypt ? contact.getGuid() : JssdkSecurity.encryptUid(contact.getGuid());
                        obj.put("openid", openId);
                        obj.put("name", contact.getName());
                        obj.put("headImg", getDefalutIcon(contact.getIcon()));

                        array.add(obj);
                    }
                    JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                    object.put("data", array);
                    callJs(object);
                } else {
                    // member list is incomplete: request it again and report failure
                    TeamCache.getInstance().fetchMembers(teamId, null);
                    callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
                }
                return;
            }

            // guids, names and icons are read as parallel lists indexed by the same i. The loop
            // runs over guids, so the other two are indexed up to guids.size() - 1.
            ArrayList<String> guids = intent.getStringArrayListExtra("guids");
            ArrayList<String> names = SelectorResultCache.getResultStrings("RESULT_DATA_NAME");
            ArrayList<String> imgs = intent.getStringArrayListExtra("icons");

            JSONArray array = new JSONArray();
            for (int i = 0; i < guids.size(); i++) {
                JSONObject obj = new JSONObject();
                String openId = mDisableEncrypt ? guids.get(i) : JssdkSecurity.encryptUid(guids.get(i));
                obj.put("openid", openId);
                obj.put("name", names.get(i));
                obj.put("headImg", getDefalutIcon(imgs.get(i)));
                array.add(obj);
            }
            JSONObject object = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            object.put("data", array);
            callJs(object);
        }
    }

    /**
     * Rewrites an icon URL through the JSON object stored in AccountPrefs.getDefaultIconUrl(). If
     * the URL is a key there, the mapped string is returned; otherwise the URL comes back
     * unchanged. A null or empty URL gives null.
     */
    public static String getDefalutIcon(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        JSONObject iconUrls = JSONObject.parseObject(AccountPrefs.getDefaultIconUrl());
        // When the stored preference parses to null, no mapping is applied and the URL is returned
        // as is.
        if (iconUrls == null) {
            return imgUrl;
        }
        if (iconUrls.containsKey(imgUrl)) {
            return iconUrls.getString(imgUrl);
        }
        return imgUrl;
    }
}
