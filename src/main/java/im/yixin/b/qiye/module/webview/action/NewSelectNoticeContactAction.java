/*
 * Lets a page pick contacts for a notice and returns each one's openid, name and avatar. excute
 * reads the selector settings from the message parameters. It opens either a preview of
 * preselected ids or the contact selector, then registers itself with JsActionManager under
 * IMPORTANT_NOTICE_SELECTOR. onActivityResult reads the picks from SelectorResultCache. A first
 * pick that is a team is replaced by that team's members, excluding the current account. Ids are
 * encrypted unless the page turned encryption off.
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
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.selector.activity.SelectorPreViewActivity;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.SelectorConfig;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;

import java.util.ArrayList;
import java.util.List;

/**
 * app内部选择通讯录成员（通知）
 */
public class NewSelectNoticeContactAction extends JsAction {


    /**
     * This maps an avatar address through a JSON object stored in AccountPrefs. A key found there
     * returns its value, and anything else returns the address unchanged. For example, with stored
     * {"a":"b"}, "a" gives "b" and "c" gives "c". An empty address gives null.
     */
    public static String getDefalutIcon(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            String jsonUrl = AccountPrefs.getDefaultIconUrl();
            JSONObject jsonObject = JSONObject.parseObject(jsonUrl);
            // If the stored text does not parse to an object, the address is returned as given.
            if (jsonObject != null) {
                if (jsonObject.containsKey(url)) {
                    return jsonObject.getString(url);
                } else {
                    return url;
                }
            } else {
                return url;
            }
        }
    }

    public NewSelectNoticeContactAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    /**
     * This is set in excute and read in onActivityResult. The manager holds this same instance
     * between the two calls, so the value carries over.
     */
    private boolean mDisableEncrypt;

    @Override
    public void excute() {
        SelectorConfig selectorConfig = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = selectorConfig.isDisableEncrypt();
        // This is switched off again in onActivityResult, so the two calls bracket the selector
        // screen.
        ContactTreeCache.getInstance().ignoreVisiblePermission(true);
        requsetCode = RequestCode.IMPORTANT_NOTICE_SELECTOR;
        // With preselected ids, the preview screen opens instead of the selector; both report back
        // under the same request code.
        if (selectorConfig.getSelectedIds().size() > 0) {
            SelectorPreViewActivity.start(mActivity, selectorConfig.getSelectedIds(), requsetCode);
        } else {
            SelectorOptions multiSelectOptions = SelectorConfigs.multiSelectConfig(
                    selectorConfig.isMultiSelect(),
                    selectorConfig.isShowMe(),
                    selectorConfig.getTitle(),
                    selectorConfig.getSelectedIds());
            ContactSelectActivity.start(mActivity, multiSelectOptions, requsetCode);
        }
        // Without this, the manager would not know about the action, and the selector's result
        // would never reach onActivityResult.
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);
        // Any result other than RESULT_OK sends nothing to the page.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = SelectorResultCache.getIntent();
            List<String> resultIds = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
            List<Integer> resultTypes = SelectorResultCache.getResultTypes();
            // Choosing nobody still counts as success, with an empty "data" array.
            if (resultIds == null || resultIds.size() == 0) {
                JSONArray jsonArray = new JSONArray();
                JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                json.put("data", jsonArray);
                callJs(json);
            } else {
                //如果返回的第一个是群ID
                if (resultTypes.get(0) == IContact.Type.Team) {
                    final String teamId = resultIds.get(0);
                    Team teamBean = TeamCache.getInstance().getTeam(teamId);
                    List<TeamMember> teamMemberList = TeamCache.getInstance().getMembers(teamId);
                    // This runs only when the local cache holds every member; a team reporting 10
                    // members with 8 cached takes the failure branch.
                    if (teamBean.getMemberCount() == teamMemberList.size()) {
                        JSONArray jsonArray = new JSONArray();
                        for (TeamMember teamMember : teamMemberList) {
                            // The current account is left out of its own team's list.
                            if (teamMember.getAccount().equals(UserSession.getAccount())) {
                                continue;
                            }
                            final String account = teamMember.getAccount();
                            Contact contact = ContactsDataCache.getInstance().getContact(account);
                            // Members with no cached contact are skipped, so the array can be
                            // shorter than the team.
                            if (contact != null) {
                                JSONObject json = new JSONObject();
                                //判断是否需要加密
                                json.put("openid",mDisableEncrypt?contact.getGuid():JssdkSecurity.encryptUid(contact.getGuid()));
                                json.put("name", contact.getName());
                                json.put("headImg", getDefalutIcon(contact.getIcon()));
                                jsonArray.add(json);
                            }
                        }
                        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                        json.put("data", jsonArray);
                        callJs(json);
                    } else {
                        // This starts a member fetch for the team and replies failure at once, so
                        // the page has to ask again.
                        TeamCache.getInstance().fetchMembers(teamId, null);
                        JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                        callJs(json);
                    }
                    return;
                }
                // ids, names and icons are parallel lists read by the same index i. They must have
                // the same length and order, or the names and avatars will not line up with the
                // ids.
                ArrayList<String> ids = intent.getStringArrayListExtra("guids");
                ArrayList<String> names = SelectorResultCache.getResultStrings("RESULT_DATA_NAME");
                ArrayList<String> icons = intent.getStringArrayListExtra("icons");
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < ids.size(); i++) {
                    JSONObject json = new JSONObject();
                    //判断是否需要加密
                    json.put("openid",mDisableEncrypt?ids.get(i):JssdkSecurity.encryptUid(ids.get(i)));
                    json.put("name", names.get(i));
                    json.put("headImg", getDefalutIcon(icons.get(i)));
                    jsonArray.add(json);
                }
                JSONObject json = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                json.put("data", jsonArray);
                callJs(json);
            }
        }
    }

}
