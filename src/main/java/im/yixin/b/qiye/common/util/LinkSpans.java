/*
 * Turns links in text into clickable spans: Linkify marks web URLs, map addresses and optionally
 * phone numbers, then replaceUrlSpans swaps each tel: span for a span that offers to dial and each
 * http or https span for one that opens a web view or calls a caller-supplied listener. Every
 * click is ignored while ListDialog.isAnyShowing is set.
 */
package im.yixin.b.qiye.common.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.me.ProfileUtils;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.qiye.R;

public final class LinkSpans {
    public static int whiteColor;
    public static int greenColor;

    /**
     * Callback that receives the clicked URL and the span's context instead of the default web
     * view.
     */
    public interface LinkClickListener {
        void onClick(View view, String url, Context context);
    }

    static {
        // Colors are resolved when the class loads, so UserSession.getContext must already return
        // a context then.
        whiteColor = ContextCompat.getColor(UserSession.getContext(), R.color.white);
        greenColor = ContextCompat.getColor(UserSession.getContext(), R.color.fn_green);
    }

    public static SpannableString linkifyAll(Context context, CharSequence text) {
        // No Linkify pass here, so only URLSpans already carried by text are converted.
        SpannableString spannable = new SpannableString(text);
        return replaceUrlSpans(context, spannable, null);
    }

    public static SpannableString linkifyWithListener(Context context, CharSequence text, LinkClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        // Same masks as linkifyNoListener; the only difference is the listener handed to
        // replaceUrlSpans.
        Linkify.addLinks(spannable, Linkify.WEB_URLS|Linkify.MAP_ADDRESSES);
        return replaceUrlSpans(context, spannable, listener);
    }

    public static SpannableString linkifyNoListener(Context context, CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS|Linkify.MAP_ADDRESSES);
        return replaceUrlSpans(context, spannable, null);
    }

    private static SpannableString replaceUrlSpans(Context context, SpannableString spannable, LinkClickListener listener) {
        ClickableSpan clickableSpan = null;
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int spanStart = spannable.getSpanStart(urlSpan);
            int spanEnd = spannable.getSpanEnd(urlSpan);
            // Every URLSpan is removed; only tel: and http(s) ones get a replacement, so others,
            // such as the geo: spans Linkify makes for map addresses, end up as plain text.
            spannable.removeSpan(urlSpan);
            if (urlSpan.getURL().startsWith("tel:")) {
                // Example: a span URL of tel:12345 gives the number 12345.
                String phoneNumber = urlSpan.getURL().substring("tel:".length());
                clickableSpan = new PhoneClickSpan(context, phoneNumber);
            } else if (urlSpan.getURL().startsWith("http://") || urlSpan.getURL().startsWith("https://")) {
                // With no listener the span opens the URL in WebViewActivity; otherwise the
                // listener decides.
                clickableSpan = listener == null ? new UrlClickSpan(context, urlSpan.getURL()) : new ListenerClickSpan(context, urlSpan.getURL(), listener);
            } else {
                continue;
            }
            // Each replacement covers exactly the range of the removed URLSpan.
            spannable.setSpan(clickableSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static SpannableString linkifyLinks(Context context, CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        // Unlike the two methods above, this one also detects phone numbers.
        Linkify.addLinks(spannable, Linkify.WEB_URLS|Linkify.PHONE_NUMBERS|Linkify.MAP_ADDRESSES);
        return replaceUrlSpans(context, spannable, null);
    }

    /**
     * Opens the URL in WebViewActivity and draws it underlined; also the base class for
     * ListenerClickSpan, which inherits its drawing.
     */
    private static class UrlClickSpan extends ClickableSpan {
        private int color;
        protected String url;
        protected Context context;

        private UrlClickSpan(Context context, String url) {
            this.url = url;
            this.context = context;
            this.color = 0;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while any ListDialog is shown.
            if (ListDialog.isAnyShowing) {
                return;
            }
            WebViewActivity.start(context, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            // A color of 0 keeps the link color set by the superclass.
            if (this.color != 0) {
                ds.setColor(this.color);
            }
        }
    }

    /**
     * Shows a confirm dialog naming the number and dials it via ProfileUtils when the user taps
     * the dial button.
     */
    private static final class PhoneClickSpan extends ClickableSpan {
        private String phoneNumber;
        private Context context;
        private int color;

        private PhoneClickSpan(Context context, String phoneNumber) {
            this.context = context;
            this.phoneNumber = phoneNumber;
            this.color = 0;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (this.color != 0) {
                ds.setColor(this.context.getResources().getColor(this.color));
            }
        }

        @Override
        public void onClick(View v) {
            if (ListDialog.isAnyShowing) {
                return;
            }
            String message = this.phoneNumber + " 可能是一个电话号码";
            // Only the OK action dials; cancel does nothing.
            MessageDialogs.showOkCancelDialog(this.context, null, message, "拨打", null, true, new MessageDialogs.ConfirmCallback() {
                @Override
                public void doOkAction() {
                    ProfileUtils.dialPhone(context, phoneNumber);
                }

                @Override
                public void doCancelAction() {
                }
            }).show();
        }
    }

    /**
     * Routes clicks to the LinkClickListener with the URL and context kept by UrlClickSpan,
     * keeping its underlined drawing.
     */
    private static final class ListenerClickSpan extends UrlClickSpan {
        private LinkClickListener listener;

        ListenerClickSpan(Context context, String url, LinkClickListener listener) {
            super(context, url);
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (ListDialog.isAnyShowing) {
                return;
            }
            if (listener != null) {
                listener.onClick(v, url, this.context);
            }
        }
    }
}
