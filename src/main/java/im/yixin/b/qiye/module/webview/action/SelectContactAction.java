/*
 * Lets the web page pick colleagues in the contact selector and returns them. excute reads a
 * SelectorConfig and may lift the contact tree's visibility permission. It then starts
 * ContactSelectActivity and saves itself with JsActionManager for the result. The options' result
 * handler writes parallel guid, icon and optional email lists into the result Intent.
 * onActivityResult reads these back and pairs them by index with cached names. Each guid is
 * encrypted unless encryption is disabled, and the array goes back as a SUCCESS reply.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.ResultHandler;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.SelectorConfig;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectContactAction extends JsAction {

    /**
     * Fixed at construction; decides both whether the result handler collects emails and whether
     * onActivityResult returns them.
     */
    private boolean mHasEmail;

    public SelectContactAction(JSMessage jsMessage, YXWebViewFragment fragment, boolean hasEmail) {
        super(jsMessage, fragment);
        this.mHasEmail = hasEmail;
    }

    /**
     * Copied from the config in excute and read in onActivityResult, which runs later on the same
     * saved instance.
     */
    private boolean mDisableEncrypt;

    // Maps an icon key to the configured default icon URL, if one exists
    public static String getDefalutIcon(String icon) {
        // An empty key gives null. When the stored JSON is absent or has no entry for the key, the
        // key itself comes back, so callers get either the mapped value or what they passed in.
        // The JSON is parsed again on each call.
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        JSONObject jo = JSONObject.parseObject(AccountPrefs.getDefaultIconUrl());
        if (jo == null) {
            return icon;
        }
        if (jo.containsKey(icon)) {
            return jo.getString(icon);
        } else {
            return icon;
        }
    }

    public static SelectorOptions buildSelectorOptions(String exceedHint, boolean isMulti, String title, int max, ArrayList<String> selectId, final boolean hasEmail, final boolean isShowMe) {
        SelectorOptions options = new SelectorOptions();
        options.title = title;
        options.exceedHint = exceedHint;
        options.searchEnabled = false;
        options.multiSelect = isMulti;
        // A max of -1 means no limit and becomes Integer.MAX_VALUE; any other value, including 0,
        // is used as given.
        options.maxCount = max == -1 ? Integer.MAX_VALUE : max;
        options.contactType = 65540;
        options.emptyHint = "您还没有同事";
        options.preselectedIds = selectId;
        // Returns true for contact items with no user id, and for the current user when isShowMe
        // is false; non-contact items always get false.
        options.itemFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    return (SelectorConfigs.isUserIdEmpty(contactItem) || !isShowMe && SelectorConfigs.isCurrentUser(contactItem));
                }
                return false;
            }
        };
        options.resultHandler = new ResultHandler() {
            private static final long serialVersionUID = -2688737846171705300L;

            @Override
            public void handle(Intent data, List<IContact> contacts) {
                // When hasEmail is false no emails extra is written, so the page later receives no
                // email field.
                ArrayList<String> emails = hasEmail ? new ArrayList<String>() : null;
                ArrayList<String> icons = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();
                for (IContact contact : contacts) {
                    // The three lists grow together, so position i in each refers to the same
                    // selected contact.
                    ContactsContact c = (ContactsContact) contact;
                    if (hasEmail) {
                        if (emails != null) {
                            emails.add(c.getContact().getEmail());
                        }
                    }
                    icons.add(getDefalutIcon(c.getContact().getIcon()));
                    ids.add(c.getContact().getGuid());
                }
                if (hasEmail && emails != null) {
                    data.putStringArrayListExtra("emails", emails);
                }
                data.putStringArrayListExtra("guids", ids);
                data.putStringArrayListExtra("icons", icons);
            }
        };
        return options;
    }


    @Override
    public void excute() {
        SelectorConfig config = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = config.isDisableEncrypt();

        String title = config.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "选择同事";
        }

        // The override is only switched on here; onActivityResult switches it off for any result
        // code.
        if(config.isIgnorePermission()){
            ContactTreeCache.getInstance().ignoreVisiblePermission(true);
        }

        SelectorOptions option = buildSelectorOptions(config.getExceedHint(), config.isMultiSelect(), title, config.getMaxPersion(), config.getSelectedIds(), mHasEmail, config.isShowMe());
        this.requsetCode = RequestCode.SELECT_CONTACT;

        ContactSelectActivity.start(mActivity, option, requsetCode);
        // Saved after the selector starts so this instance, with its flags, is kept for the later
        // result.
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        ContactTreeCache.getInstance().ignoreVisiblePermission(false);

        if (resultCode == Activity.RESULT_OK) {
            // guids, icons and emails are read from the intent held by SelectorResultCache, which
            // the result handler filled, not from the data parameter.
            Intent intent = SelectorResultCache.getIntent();
            ArrayList<String> ids = intent
                    .getStringArrayListExtra("guids");
            ArrayList<String> names = SelectorResultCache
                    .getResultStrings("RESULT_DATA_NAME");
            ArrayList<String> emails = null;
            if (mHasEmail) {
                emails = intent
                        .getStringArrayListExtra("emails");
            }
            ArrayList<String> icons = intent.getStringArrayListExtra("icons");
            JSONArray ja = new JSONArray();

            if (ids != null) {
                for (int i = 0; i < ids.size(); i++) {
                    JSONObject jo = new JSONObject();
                    // With disableEncrypt on, a guid g1 is returned as openid g1; otherwise it is
                    // encrypted first.
                    jo.put("openid", mDisableEncrypt ? ids.get(i) : JssdkSecurity.encryptUid(ids.get(i)));
                    jo.put("name", names.get(i));
                    if (emails != null) {
                        jo.put("email", emails.get(i));
                    }
                    jo.put("headImg", getDefalutIcon(icons.get(i)));
                    ja.add(jo);
                }
            }

            // A null guid list still yields SUCCESS with an empty data array; a non-OK result
            // sends no reply at all.
            JSONObject jo = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            jo.put("data", ja);
            callJs(jo);
        }
    }
}
