/*
 * Makes part or all of a TextView's text clickable and forwards clicks to a listener the caller
 * sets. Each link call replaces the view's text with a SpannableString that carries one LinkSpan,
 * and enables LinkMovementMethod so the span receives taps. The span is drawn without underline,
 * in fn_green unless color holds another resource id. Both link calls reset color to -1.
 */
package im.yixin.qiye.module.login.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.R;

public final class ResendLinkHelper {
    public interface SpanClickListener {
        void onClick(View widget);
    }

    private TextView textView;

    Context context;
    int color;

    /**
     * The listener is read at click time, so it can be assigned after linkBetween. While it is
     * null, clicks do nothing.
     */
    public SpanClickListener listener;


    public ResendLinkHelper(Context context, TextView textView) {
        this.textView = textView;
        this.context = context;
    }

    /**
     * The span runs from the first startText to the first endText, including one character of
     * endText. Both must be present with startText first, or setSpan rejects the range.
     */
    public final void linkBetween(String text, String startText, String endText) {
        color = -1;
        SpannableString spannable = new SpannableString(text);
        int start = spannable.toString().indexOf(startText);
        int end = spannable.toString().indexOf(endText);
        // Only the first occurrence of each marker counts. For example, in "abcde" with markers
        // "b" and "d", start is 1 and end is 3, so the span covers indexes 1 to 3, "bcd".
        spannable.setSpan(new LinkSpan(), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void linkWhole(String text) {
        color = -1;
        SpannableString spannable = new SpannableString(text);
        int end = spannable.toString().length();
        // The span covers the whole text, from 0 to its length.
        spannable.setSpan(new LinkSpan(), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    final class LinkSpan extends ClickableSpan {
        public LinkSpan() {
            super();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // -1 stands for no chosen colour and falls back to fn_green. Any other value is used
            // as a colour resource id.
            if (color != -1)
                ds.setColor(context.getResources().getColor(color));
            else
                ds.setColor(context.getResources().getColor(R.color.fn_green));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // With no listener set, a tap on the span does nothing.
            if (listener != null)
                listener.onClick(widget);
        }

    }
}
