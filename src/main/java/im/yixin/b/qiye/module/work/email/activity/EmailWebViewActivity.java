/*
 * Opens a single stored mail in this web view activity, building its read URL from the current
 * mail session and the mail's mid.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;

/**
 * The web view that reads one mail of the inline mailbox on the mail server, in the current mail
 * session.
 */
public class EmailWebViewActivity extends WebViewActivity {

    public static void viewEmail(Context context, Email email) {
        if (email == null) {
            return;
        }
        // getEmailAuth returns an empty session when none exists, so a null domain or sid becomes
        // "" and the URL is built anyway.
        InlineEmailAuthResInfo info = EmailProvider.getEmailAuth();
        // The result is the session domain followed by mail4app/read.html, with sid and mid as
        // encoded query parameters; appendEncodedPath adds the path exactly as written.
        String url = Uri.parse(info.getDomain() == null ? "" : info.getDomain()).buildUpon()
                .appendEncodedPath("mail4app/read.html")
                .appendQueryParameter("sid", info.getSid() == null ? "" : info.getSid())
                .appendQueryParameter("mid", email.getMid())
                .build().toString();
        Intent intent = new Intent(context, EmailWebViewActivity.class);
        // Tags the page with WorkConfig.INLINE_EMAIL_APPID along with the URL and TYPE_APP.
        intent.putExtras(getBundle(url, TYPE_APP, true, WorkConfig.INLINE_EMAIL_APPID));
        context.startActivity(intent);
    }
}
