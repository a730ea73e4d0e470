/*
 * Hosts one WebView and connects it to the JS bridge. onActivityCreated applies the settings and
 * stored font size, registers jsHandler with JsApi, installs both clients and loads the option's
 * url. Page calls reach jsHandler on the main thread and become JsActions through JsActionManager;
 * actions answer through jsApiOnCallback. Activity results, permission results and the remote
 * update reply go to the same manager. Page events reset and update the host's title bar when the
 * host implements WebViewTitle. onBackPressed checks the page's back lock before the web history
 * and closes the activity last.
 */
package im.yixin.b.qiye.module.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.webview.action.JsActionManager;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

import java.io.Serializable;

/**
 * The web view of an app page: loads the option's url, runs the JS bridge (each page call becomes
 * a JsAction) and reports title changes to the hosting WebViewTitle.
 */
public class YXWebViewFragment extends TFragment {

    /**
     * What to open: the url, the kind of page (0 a plain page with the share menu, 1 an app, 2 a
     * page without menu), the app it belongs to and an optional search key.
     */
    public static class Option implements Serializable {
        private static final long serialVersionUID = 1L;

        public String url;

        public int type;

        public boolean isApp;

        public String appId;

        public String searchKey;
    }

    private static final String PREFS = "webview";
    /**
     * The stored key is "front_size"; a different key would not find sizes users have already
     * saved.
     */
    private static final String KEY_FONT_SIZE = "front_size";
    /**
     * This is index 2 in sizeOf's table, NORMAL, and also the fallback for out-of-range stored
     * values.
     */
    private static final int DEFAULT_FONT_SIZE = 2;

    private WebView webView;

    private JsApi jsApi;

    private Option option;

    /**
     * Holds the outer HTML of the last finished page. It is null from page start until
     * evaluateJavascript answers.
     */
    private String htmlContent;

    /**
     * Only setBackLocked changes this. While it is true, onBackPressed hands back presses to the
     * page.
     */
    private boolean backLocked;

    /**
     * Bound to the main looper, so every bridge call runs its action on the UI thread whatever
     * thread posts it.
     */
    private final Handler jsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message kinds and payloads are ignored.
            if (msg.what == JsApi.MsgWhat.JSCall && msg.obj instanceof JSMessage) {
                onJsCall((JSMessage) msg.obj);
            }
        }
    };

    public static YXWebViewFragment newInstance(Option option) {
        YXWebViewFragment fragment = new YXWebViewFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the option survives recreation of the fragment;
        // onActivityCreated reads it back.
        args.putSerializable(BaseWebViewActivity.EXTRA_PARAM, option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        webView = new WebView(inflater.getContext());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the option stays null, and no url is loaded below.
        if (getArguments() != null) {
            option = (Option) getArguments().getSerializable(BaseWebViewActivity.EXTRA_PARAM);
        }
        // Settings and font size go in before any load, so the first page already uses them.
        WebViewConfig.setWebSettings(getActivity(), webView.getSettings());
        // The stored number is passed straight to sizeOf as an index; for example, a stored 3
        // gives LARGER.
        setWebTextSize(sizeOf(getWebViewFontSize()));
        jsApi = JsApi.getInstance();
        // registerJsApi hands the shared JsApi this fragment's handler and WebView.
        jsApi.registerJsApi(jsHandler, webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating, so urls claimed by
                // hijackUrlLoading never load.
                return jsApi != null && jsApi.hijackUrlLoading(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared so getWebHtmlContent never returns the previous page's HTML while a new
                // page loads.
                htmlContent = null;
                if (getActivity() instanceof WebViewTitle) {
                    ((WebViewTitle) getActivity()).resetTitleUi();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The HTML is read only after the page finishes, and it arrives later through a
                // callback.
                readHtml();
                if (getActivity() instanceof WebViewTitle) {
                    ((WebViewTitle) getActivity()).afterLoaded();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // A prompt the bridge claims is confirmed at once with an empty answer, and
                // returning true keeps the prompt dialog from showing.
                if (jsApi != null && jsApi.hijackJsPrompt(message)) {
                    result.confirm("");
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is forwarded only while the fragment is attached, since loadReady takes
                // the activity.
                if (jsApi != null && getActivity() != null) {
                    jsApi.loadReady(getActivity(), newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped, so the bar keeps its current text.
                if (getActivity() instanceof WebViewTitle && !TextUtils.isEmpty(title)) {
                    ((WebViewTitle) getActivity()).setTitle(title);
                }
            }
        });
        // The url loads last, after the clients and the bridge are in place for the first request.
        if (option != null && !TextUtils.isEmpty(option.url)) {
            webView.loadUrl(option.url);
        }
    }

    private void onJsCall(JSMessage jsMessage) {
        // A message without a method name has nothing to dispatch.
        if (jsMessage == null || jsMessage.methodName == null) {
            return;
        }
        // When createAction returns null, the call is dropped and the page gets no answer.
        JsAction action = JsActionManager.createAction(this, jsMessage);
        // An action that waits for a result or a permission registers itself with the manager.
        if (action != null) {
            action.excute();
        }
    }

    private void readHtml() {
        if (webView == null) {
            return;
        }
        // evaluateJavascript delivers its result as a JSON value, so a string comes back quoted
        // and escaped.
        webView.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Wrapping the quoted string as {"v":...} lets fastjson unescape it; for example,
                // "<p>\n" becomes <p> and a real newline. Values that are not quoted strings are
                // stored as received.
                if (value != null && value.length() >= 2 && value.startsWith("\"")) {
                    value = JSONObject.parseObject("{\"v\":" + value + "}").getString("v");
                }
                htmlContent = value;
            }
        });
    }

    /**
     * Actions answer the page here, with id pairing the answer with the call's JSMessage id. After
     * onDestroy, jsApi is null and answers are dropped.
     */
    public void jsApiOnCallback(int id, JSONObject result) {
        if (jsApi != null) {
            jsApi.onCallback(result, id);
        }
    }

    public View getWebView() {
        return webView;
    }

    public String getCurrentUrl() {
        // Prefers the WebView's live url, which follows navigation; before any load it falls back
        // to the option's url.
        if (webView != null && webView.getUrl() != null) {
            return webView.getUrl();
        }
        return option != null ? option.url : null;
    }

    public String getWebHtmlContent() {
        return htmlContent;
    }

    /**
     * The stored font size as the font menu writes it: its tick plus one, so 1 (small) to 4
     * (largest), with 2 (normal) by default.
     */
    public int getWebViewFontSize() {
        // Stored values outside the table are caught by sizeOf, which falls back to the default.
        return prefs().getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public void setWebViewFontSize(int size) {
        prefs().edit().putInt(KEY_FONT_SIZE, size).apply();
    }

    @SuppressWarnings("deprecation")
    public void setWebTextSize(WebSettings.TextSize textSize) {
        // Does nothing before the view exists or for a null size.
        if (webView != null && textSize != null) {
            webView.getSettings().setTextSize(textSize);
        }
    }

    private static WebSettings.TextSize sizeOf(int fontSize) {
        WebSettings.TextSize[] sizes = {WebSettings.TextSize.SMALLEST, WebSettings.TextSize.SMALLER,
                WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST};
        // The stored number is the table index directly. For example, 4 selects LARGEST, while 7
        // or -1 fall back to index 2 (NORMAL).
        int index = fontSize;
        if (index < 0 || index >= sizes.length) {
            index = DEFAULT_FONT_SIZE;
        }
        return sizes[index];
    }

    private SharedPreferences prefs() {
        // Needs either an attached activity or an already created WebView to find a context.
        Context context = getActivity() != null ? getActivity() : webView.getContext();
        // The private "webview" file is shared by every instance, so a size set on one page
        // applies to the next.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * While the page holds the back key, back is reported to the page; it may release it with
     * setBackLocked(false).
     */
    public void setBackLocked(boolean locked) {
        backLocked = locked;
    }

    public void onBackPressed() {
        // A page lock wins over history, and history wins over closing. For example, with no lock
        // and one earlier page, back returns to that page.
        if (backLocked && jsApi != null) {
            // Only the key code is reported to the page; the WebView history is left untouched.
            jsApi.keyBack(KeyEvent.KEYCODE_BACK);
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // With nothing to go back to, the whole activity finishes.
        close();
    }

    public void close() {
        if (getActivity() != null) {
            // Finishes the host activity, not only this fragment; nothing happens when the
            // fragment is detached.
            getActivity().finish();
        }
    }

    public void notifyUI(int what, int action, Serializable object) {
        RemoteSender.sendRemote(what, action, object);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handed to the manager, where saved actions such as OpenViewContainerAction wait for
        // their result.
        JsActionManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JsActionManager.getInstance(this).onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * The update check's reply (2016) reaches the saved downPackage action as the "downPackage"
     * extra of its request code.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.action == 2016) {
            // Wrapped as a result intent, so the waiting action goes through the same
            // onActivityResult path as a started activity.
            Intent data = new Intent();
            data.putExtra("downPackage", remote);
            JsActionManager.getInstance(this).onActivityResult(RequestCode.UPGRADE, Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: pending actions are cleared, then the bridge is destroyed and nulled so
        // the callbacks' null checks skip it, then the WebView is destroyed.
        JsActionManager.getInstance(this).clear();
        if (jsApi != null) {
            jsApi.destroy();
            jsApi = null;
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
