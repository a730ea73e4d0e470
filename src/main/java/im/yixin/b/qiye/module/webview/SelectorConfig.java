/*
 * Turns the selector options a page sends as JSON into a config object. fromJson is the only code
 * that sets the fields, and the getters only read them. A config is always returned: missing keys
 * and unparsable params fall back to defaults rather than failing.
 */
package im.yixin.b.qiye.module.webview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * The options a page passes to the contact, team and department selectors.
 */
public class SelectorConfig {

    private String title;

    private boolean multiSelect;

    private boolean showMe;

    private int maxPersion;

    private String exceedHint;

    private boolean ignorePermission;

    private boolean disableEncrypt;

    /**
     * Starts empty and is never reassigned, so getSelectedIds never returns null, even for a
     * config built from unparsable params.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    /**
     * Missing fields keep their defaults; unparsable params give the default config.
     */
    public static SelectorConfig fromJson(String params) {
        SelectorConfig config = new SelectorConfig();
        JSONObject json = JsonParseUtil.parseJsonObject(params);
        if (json == null) {
            // This is the same value a missing maxPersion key gets below, so the unparsable and
            // missing cases agree on the cap.
            config.maxPersion = Integer.MAX_VALUE;
            return config;
        }
        config.title = json.getString("title");
        // getBooleanValue gives false for a missing key, so every flag is off unless the page sets
        // it.
        config.multiSelect = json.getBooleanValue("multiSelect");
        config.showMe = json.getBooleanValue("showMe");
        // containsKey is checked first because getIntValue gives 0 for a missing key. For example,
        // {} gives Integer.MAX_VALUE and {"maxPersion":5} gives 5.
        config.maxPersion = json.containsKey("maxPersion") ? json.getIntValue("maxPersion") : Integer.MAX_VALUE;
        config.exceedHint = json.getString("exceedHint");
        config.ignorePermission = json.getBooleanValue("ignorePermission");
        config.disableEncrypt = json.getBooleanValue("disableEncrypt");
        JSONArray ids = json.getJSONArray("selectedIds");
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.getString(i);
                // Null entries in the array are skipped, so the list holds only non-null ids;
                // duplicates are kept as given.
                if (id != null) {
                    config.selectedIds.add(id);
                }
            }
        }
        return config;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isShowMe() {
        return showMe;
    }

    public int getMaxPersion() {
        return maxPersion;
    }

    public String getExceedHint() {
        return exceedHint;
    }

    public boolean isIgnorePermission() {
        return ignorePermission;
    }

    public boolean isDisableEncrypt() {
        return disableEncrypt;
    }

    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }
}
