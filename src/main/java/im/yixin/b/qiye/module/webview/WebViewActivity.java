package im.yixin.b.qiye.module.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opens a url in the app's web view. start opens a plain page with the share menu, startApp a
 * work app page, startExcept a page without menu.
 */
public class WebViewActivity extends BaseWebViewActivity {

    public static final int TYPE_PAGE = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_EXCEPT = 2;

    @Override
    protected void setFragment() {
        yxWebViewFragment = (YXWebViewFragment) addFragment(YXWebViewFragment.newInstance(mOption));
    }

    /**
     * The extras that open url in this activity, or null for an empty url.
     */
    public static Bundle getBundle(String url, int type, boolean isApp, String appId) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        YXWebViewFragment.Option option = new YXWebViewFragment.Option();
        option.url = url;
        option.type = type;
        option.isApp = isApp;
        option.appId = appId;
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_PARAM, option);
        return bundle;
    }

    private static void start(Context context, Bundle bundle, boolean newTask) {
        if (bundle == null) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, String url) {
        start(context, getBundle(url, TYPE_PAGE, false, null), false);
    }

    public static void startApp(Context context, String url) {
        start(context, getBundle(url, TYPE_APP, true, null), false);
    }

    public static void startApp(Context context, String url, boolean isApp, String appId) {
        start(context, getBundle(url, TYPE_APP, isApp, appId), false);
    }

    /**
     * Opens an app page from outside an activity (a floating dialog), in a new task.
     */
    public static void startAppNowTask(Context context, String url) {
        start(context, getBundle(url, TYPE_APP, true, null), true);
    }

    public static void startExcept(Context context, String url) {
        start(context, getBundle(url, TYPE_EXCEPT, false, null), false);
    }

    /**
     * Pages of the company's own web apps open as apps, all others as plain pages; the search key
     * is handed to the page.
     */
    public static void startJudgeFirst(Context context, String url, String searchKey) {
        boolean own = !TextUtils.isEmpty(url) && FNUrlUtil.isFnWebAPP(url);
        Bundle bundle = getBundle(url, own ? TYPE_APP : TYPE_PAGE, own, null);
        if (bundle != null) {
            ((YXWebViewFragment.Option) bundle.getSerializable(EXTRA_PARAM)).searchKey = searchKey;
        }
        start(context, bundle, false);
    }
}
