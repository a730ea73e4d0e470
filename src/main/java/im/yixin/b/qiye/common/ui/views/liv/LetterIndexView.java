/*
 * Draws the letters array as equal-height rows between the top and bottom padding and maps the Y
 * of a touch back to a row with the same row height. Down and move events report that row's letter
 * through listener.onHit, and up and cancel events call onCancel. The listener field is
 * package-private, so it is set from code in the same package.
 */
package im.yixin.b.qiye.common.ui.views.liv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical strip of index letters; touching or sliding over it reports the letter under the
 * finger.
 */
public class LetterIndexView extends View {

    public interface OnTouchingLetterChangedListener {
        void onHit(String letter);

        void onCancel();
    }

    /**
     * May be replaced; onDraw and onTouchEvent read its length each time, so rows and hit areas
     * follow the new array.
     */
    public String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Copied into letterPaint only in the constructor, so changing it later does not change the
     * drawn color.
     */
    public int letterColor = Color.GRAY;

    public final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    OnTouchingLetterChangedListener listener;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        letterPaint.setColor(letterColor);
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null || letters.length == 0) {
            return;
        }
        // Example: height 540, no padding and 27 letters give 20 px rows, and a text size of 16
        // unless 80% of the width is smaller.
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.length;
        letterPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.length; i++) {
            // The ascent is negative, so subtracting half of descent plus ascent moves the
            // baseline down until the glyph is centered on the row's middle.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2f - (letterPaint.descent() + letterPaint.ascent()) / 2f;
            canvas.drawText(letters[i], x, y, letterPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters == null || letters.length == 0) {
            // Returning false with no letters lets the touch go to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.length;
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                // Clamping maps touches beyond the strip to the end letters. For example, Y 1000
                // with 20 px rows gives 50, which becomes 26, the "#".
                index = Math.max(0, Math.min(letters.length - 1, index));
                if (listener != null) {
                    listener.onHit(letters[index]);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onCancel();
                }
                return true;
            default:
                // Other actions still return true so the view keeps receiving the gesture.
                return true;
        }
    }
}
