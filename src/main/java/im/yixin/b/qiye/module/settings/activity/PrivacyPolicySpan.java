/*
 * Clickable span for the privacy-policy link in AboutActivity; a tap opens the policy page through
 * WebViewUtil.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import im.yixin.b.qiye.module.webview.WebViewUtil;

final class PrivacyPolicySpan extends ClickableSpan {
    final AboutActivity aboutActivity;

    PrivacyPolicySpan(AboutActivity aboutActivity) {
        this.aboutActivity = aboutActivity;
    }

    /**
     * The superclass method is not called, so the span gets neither the link colour nor an
     * underline and keeps the TextView's own style.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        WebViewUtil.startForPrivatePolicy(aboutActivity);
    }
}
