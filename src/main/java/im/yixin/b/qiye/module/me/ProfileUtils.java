/*
 * Helpers for the profile screen: trimming a text view to a line limit with a trailing ellipsis,
 * and handing a phone number to the dialer or to an SMS app through an intent.
 */
package im.yixin.b.qiye.module.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.util.LinkSpans;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;

/**
 * 个人信息展示页小工具类
 */
public final class ProfileUtils {

    /**
     * Installs a layout-change listener, so the check reruns after every layout of the view; the
     * line count is only known once the text has been laid out.
     */
    public static void ellipsizeAfterLines(final TextView textView, final int maxLines) {
        textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //最多显示maxLines行，如果大于maxLines行，需要截断并且加上...再显示
                if (textView.getLineCount() > maxLines) {
                    // Character offset just past the last allowed line; with maxLines 5 this is
                    // the end of the fifth line.
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                    String text;
                    if (textView.getText().charAt(lineEndIndex - 1) == '\n')
                        text = textView.getText().subSequence(0, lineEndIndex - 1) + "...";
                    else
                        text = textView.getText().subSequence(0, lineEndIndex - 3) + "...";
                    //最后一行以换行符结尾时去掉换行符，否则去掉末尾三个字符，再加上...
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after the layout pass that triggered the listener, not during
                            // it; these settings keep the new text to maxLines with an ellipsis at
                            // the end.
                            textView.setSingleLine(false);
                            textView.setMaxLines(maxLines);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setText(LinkSpans.linkifyLinks(textView.getContext(), text));
                        }
                    });
                }
            }
        });
    }

    /**
     * 拨打电话
     */
    public static final void dialPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        // Returns without dialing when the call-state guard refuses to start a call.
        if (!CallStateGuard.canStartCall(false)) {
            return;
        }

        phone = phone.trim();

        // startActivity throws when no activity can handle the intent; the catch turns that into a
        // toast instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(context, "");
        }

    }


    /**
     * 发送短信
     */
    public static final void sendSms(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        phone = phone.trim();

        try {
            // The smsto: scheme opens a message composer addressed to the number.
            Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + phone));
            context.startActivity(sms);
        } catch (Exception e) {
            ToastUtil.showToast(context, "");
        }
    }

}
