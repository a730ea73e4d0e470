/*
 * Measures, applies gravity and sets text as a plain TextView does. When any of these three calls
 * throws IndexOutOfBoundsException, the current or given text is replaced by its plain String
 * form, which drops all spans, and the call is made once more. A failure on that second call is
 * not caught and reaches the caller.
 */
package im.yixin.b.qiye.common.ui.views.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that survives the IndexOutOfBoundsException some platform versions throw while
 * measuring or setting text with spans: the text is then measured again as plain text.
 */
public class PatchedTextView extends TextView {

    public PatchedTextView(Context context) {
        super(context);
    }

    public PatchedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatchedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            // setText(CharSequence) leads into the setText(text, type) override below; the spans
            // are lost for good while the characters stay.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (IndexOutOfBoundsException e) {
            // A null text stays null; the buffer type is kept for the retry.
            super.setText(text == null ? null : text.toString(), type);
        }
    }
}
