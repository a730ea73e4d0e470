/*
 * Builds each account page url once from the server web root and opens it through
 * WebViewActivity.startExcept, so these pages show without the menu. The password pages get the
 * user name or mail appended as a query parameter by withParam.
 */
package im.yixin.b.qiye.module.webview;

import android.content.Context;
import android.net.Uri;

import im.yixin.b.qiye.common.server.ServerConfig;

/**
 * Opens the account web pages: password change and recovery, feedback, privacy policy and the
 * service agreement.
 */
public class WebViewUtil {

    // The pages live on the app server (ServerConfig's setting).
    private static final String ACCOUNT_URL = ServerConfig.getWebRoot() + "/account";
    /**
     * Static finals are resolved when the class first loads, so later changes to the web root do
     * not reach these urls.
     */
    private static final String CHANGE_PW_URL = ACCOUNT_URL + "/password/change";
    private static final String FIND_PW_URL = ACCOUNT_URL + "/password/find";
    private static final String MY_FEEDBACK_URL = ServerConfig.getWebRoot() + "/feedback/my";
    private static final String PRIVATE_POLICY_URL = ServerConfig.getWebRoot() + "/privacy.html";
    private static final String SERVER_PROTOCOL_URL = ServerConfig.getWebRoot() + "/protocol.html";

    public static void startChangePW(Context context, String userName) {
        WebViewActivity.startExcept(context, withParam(CHANGE_PW_URL, "username", userName));
    }

    public static void startForFindPW(Context context, String mail) {
        WebViewActivity.startExcept(context, withParam(FIND_PW_URL, "mail", mail));
    }

    public static void startForMyFeedback(Context context) {
        WebViewActivity.startExcept(context, MY_FEEDBACK_URL);
    }

    public static void startForPrivatePolicy(Context context) {
        WebViewActivity.startExcept(context, PRIVATE_POLICY_URL);
    }

    public static void startForServerProtocol(Context context) {
        WebViewActivity.startExcept(context, SERVER_PROTOCOL_URL);
    }

    private static String withParam(String url, String key, String value) {
        // A null value leaves the url as it is; an empty string is still appended as an empty
        // parameter.
        if (value == null) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }
}
