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
    /**
     * -1 selects fn_green; any other value is used as a color resource id.
     */
    int color;

    public SpanClickListener listener;


    public ResendLinkHelper(Context context, TextView textView) {
        this.textView = textView;
        this.context = context;
    }

    /**
     * The span runs from the first str1 to the first str2, including one character of str2. Both
     * must be present with str1 first, or setSpan rejects the range.
     */
    public final void linkBetween(String view_str, String str1, String str2) {
        color = -1;
        SpannableString spa = new SpannableString(view_str);
        int start = spa.toString().indexOf(str1);
        int end = spa.toString().indexOf(str2);
        spa.setSpan(new LinkSpan(), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spa);
        // LinkMovementMethod is what passes taps on to ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void linkWhole(String view_str) {
        color = -1;
        SpannableString spa = new SpannableString(view_str);
        int end = spa.toString().length();
        // Covers the whole text; empty text gives a zero-length span.
        spa.setSpan(new LinkSpan(), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spa);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    final class LinkSpan extends ClickableSpan {
        public LinkSpan() {
            super();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (color != -1)
                ds.setColor(context.getResources().getColor(color));
            else
                ds.setColor(context.getResources().getColor(R.color.fn_green));
            // Removes the underline that ClickableSpan's default drawing adds.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (listener != null)
                listener.onClick(widget);
        }

    }
}
