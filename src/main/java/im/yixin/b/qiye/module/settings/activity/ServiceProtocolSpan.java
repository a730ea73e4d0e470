/*
 * Clickable span for the licence link in AboutActivity; a tap opens the service agreement page
 * through WebViewUtil.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import im.yixin.b.qiye.module.webview.WebViewUtil;

final class ServiceProtocolSpan extends ClickableSpan {
    final AboutActivity aboutActivity;

    ServiceProtocolSpan(AboutActivity aboutActivity) {
        this.aboutActivity = aboutActivity;

    }

    /**
     * Skipping the superclass call leaves out the default link colour and underline, so the link
     * looks like plain text.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        WebViewUtil.startForServerProtocol(aboutActivity);
    }
}
