/*
 * Base type for each native operation a web page can call. A subclass runs its work in excute and
 * replies with callJs, which sends a JSON object to the fragment keyed by the message id. When the
 * work needs another screen or a permission, the subclass sets requsetCode and saves itself in
 * JsActionManager. The manager later routes the matching onActivityResult or
 * onRequestPermissionsResult back to it. getBaseJSON builds the common reply shape that carries
 * only "code".
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.io.Serializable;

/**
 * Js与Java交互时层间的action接口
 */
public abstract class JsAction implements Serializable {
    public static final String TAG = "JsAction";

    /**
     * Taken from the fragment in the constructor. setActivity can replace it later, and callJs
     * sends nothing while it is null or destroyed.
     */
    protected TActionBarActivity mActivity;

    protected YXWebViewFragment mFragment;

    protected JSMessage jsMessage;

    private static final long serialVersionUID = 7315758014890815804L;

    /**
     * JsActionManager compares this with incoming request codes, so it must be set before the
     * action is saved for a result.
     */
    protected int requsetCode;

    protected boolean isRunning;

    public JsAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        this.jsMessage = jsMessage;
        this.mFragment = fragment;
        // The fragment must be non-null and attached to a TActionBarActivity; otherwise this cast
        // or call throws.
        mActivity = (TActionBarActivity) fragment.getActivity();
    }

    public void setActivity(TActionBarActivity activity) {
        this.mActivity = activity;
    }

    public JSMessage getJsMessage() {
        return jsMessage;
    }

    /**
     * 接口入口
     */
    public abstract void excute();

    /**
     * This is a no-op by default, so actions that never launch a screen can ignore results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
    /**
     * 获取基础包的JSON数据
     *
     * @param type JsResponseType.SUCCESS or JsResponseType.FAILURE
     * @return JSONObject
     */
    protected JSONObject getBaseJSON(JsonParseUtil.JsResponseType type) {
        JSONObject json = new JSONObject();
        json.put("code", type.getCode());
        return json;
    }

    /**
     * A missing or null field becomes "", so callers never need a null check. For example,
     * {"a":null} read for "a" gives "".
     */
    protected String getString(JSONObject json, String field) {
        String data = json.getString(field);
        if (data == null) {
            data = "";
        }
        return data;
    }

    public boolean requestPermission(int requestCode, String permission) {
        // Below Android M, or with no fragment to ask through, this returns true without any
        // check.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M) && mFragment != null) {
            if (ActivityCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_DENIED) {
                mFragment.requestPermissions(new String[]{permission}, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * The request is made only when both permissions are denied. If either one is granted, true is
     * returned and the caller proceeds.
     */
    public boolean requestPermission(int requestCode, String permission, String permission1) {
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M) && mFragment != null) {
            if (ActivityCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_DENIED && ActivityCompat.checkSelfPermission(mActivity, permission1) == PackageManager.PERMISSION_DENIED) {
                mFragment.requestPermissions(new String[]{permission, permission1}, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * 任务完成，返回消息（回调JS接口）
     */
    protected void callJs(JSONObject result) {
        // If the activity is gone or destroyed, or the fragment is null, the reply is dropped
        // silently and the page gets no callback.
        if (mActivity != null && !mActivity.isDestroyedCompatible() && mFragment != null) {
            mFragment.jsApiOnCallback(jsMessage.id, result);
        }
    }

    /**
     * This variant replies to an explicit message id instead of the action's own jsMessage.id.
     */
    protected void callJs(int jsMessageId, JSONObject result) {
        if (mActivity != null && !mActivity.isDestroyedCompatible() && mFragment != null) {
            mFragment.jsApiOnCallback(jsMessageId, result);
        }
    }

}
