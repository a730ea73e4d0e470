/*
 * Lets the web page pick departments in the contact selector and returns their ids and names.
 * excute reads a SelectorConfig and may lift the contact tree's visibility permission. It builds
 * one of two option sets depending on multiSelect, starts ContactSelectActivity with
 * RequestCode.SELECT_DEPART and saves itself with JsActionManager. onActivityResult clears the
 * permission override. On RESULT_OK it pairs ids and names from SelectorResultCache by index,
 * encrypts each id unless encryption is disabled, and replies SUCCESS with the array.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.qiye.module.selector.UnboundContactFilter;
import im.yixin.qiye.module.selector.DepartmentResultHandler;
import im.yixin.qiye.module.selector.SelfContactFilter;
import im.yixin.qiye.module.selector.UnboundFilter;
import im.yixin.qiye.module.selector.DepartmentIdNameHandler;
import im.yixin.qiye.module.selector.SelfFilter;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.SelectorConfig;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.util.ArrayList;

public class SelectDepartAction extends JsAction {

    public SelectDepartAction(JSMessage jsMessage, YXWebViewFragment fragment){
        super(jsMessage, fragment);
    }

    /**
     * Set in excute and read when the result arrives on the saved instance.
     */
    private boolean mDisableEncrypt;

    @Override
    public void excute() {
        SelectorConfig config = SelectorConfig.fromJson(jsMessage.params);
        mDisableEncrypt = config.isDisableEncrypt();

        if(config.isIgnorePermission()){
            ContactTreeCache.getInstance().ignoreVisiblePermission(true);
        }

        // Set before the options are built because it also serves as the selector mode in both
        // branches.
        requsetCode = RequestCode.SELECT_DEPART;
        SelectorOptions option;
        // Both branches share contact type, title, confirm and search settings. Multi-select adds
        // the preselected ids and uses DepartmentIdNameHandler with SelfFilter and
        // UnboundContactFilter. Single-select uses DepartmentResultHandler with SelfContactFilter
        // and UnboundFilter.
        if (config.isMultiSelect()) {
            option = new SelectorOptions();
            option.contactType = 7;
            option.emptyHint = "";
            option.title = config.getTitle();
            option.mode = requsetCode;
            option.searchEnabled = false;
            option.confirmRequired = true;
            option.preselectedIds = config.getSelectedIds();
            option.multiSelect = true;
            option.showSearchBar = true;
            option.resultHandler = new DepartmentIdNameHandler();
            option.secondaryFilter = new SelfFilter();
            option.itemFilter = new UnboundContactFilter();
        } else {
            option = new SelectorOptions();
            option.contactType = 7;
            option.emptyHint = "";
            option.title = config.getTitle();
            option.mode = requsetCode;
            option.searchEnabled = false;
            option.confirmRequired = true;
            option.multiSelect = false;
            option.showSearchBar = true;
            option.resultHandler = new DepartmentResultHandler();
            option.secondaryFilter = new SelfContactFilter();
            option.itemFilter = new UnboundFilter();
        }
        ContactSelectActivity.start(mActivity, option, requsetCode);

        JsActionManager.getInstance(mFragment).saveAction(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared before the result code is checked, so a cancelled selection does not leave the
        // override on.
        ContactTreeCache.getInstance().ignoreVisiblePermission(false);

        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> ids = SelectorResultCache
                    .getResultStrings("RESULT_DATA_ID");
            ArrayList<String> names = SelectorResultCache
                    .getResultStrings("RESULT_DATA_NAME");
            JSONArray ja = new JSONArray();
            // names is read at the same position as ids; a null ids list gives an empty data
            // array, and a non-OK result sends nothing to the page.
            if (ids != null) {
                for (int index = 0; index < ids.size(); index++) {
                    JSONObject jo = new JSONObject();
                    jo.put("openid", mDisableEncrypt ? ids.get(index) : JssdkSecurity.encryptUid( ids.get(index)));
                    jo.put("name", names.get(index));
                    ja.add(jo);
                }
            }
            JSONObject jo = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            jo.put("data", ja);
            callJs(jo);
        }
    }
}
