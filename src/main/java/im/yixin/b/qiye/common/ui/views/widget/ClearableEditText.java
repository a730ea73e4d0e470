/*
 * Adds a clear icon at the right edge of an EditText that shows only while the field holds text.
 * setup() runs from every constructor after clearDrawable may have been set from the layout
 * attribute. It installs a touch listener that clears the text when the icon area is tapped, and a
 * TextWatcher that re-evaluates the icon on every edit. The icon sits in the right
 * compound-drawable slot, so a drawable already placed there is replaced or removed.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import im.yixin.qiye.R;

/**
 * EditText that has a button in the right for clearing input
 */
public class ClearableEditText extends EditText {

    /**
     * Set in the two-argument constructor or in setup(); its bounds are fixed in setup() because
     * setCompoundDrawables draws only drawables that already have bounds.
     */
    protected Drawable clearDrawable;

    public String text = "";

    public interface OnClearListener {

        public void onClear();
    }

    /**
     * Called after a tap on the icon has emptied the field; null means no callback.
     */
    public OnClearListener clearListener;

    public ClearableEditText(Context context) {
        super(context);
        setup();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without the clear_drawable attribute the default icon is used. Only this constructor
        // reads the attribute.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText);
        Drawable drawable = array.getDrawable(R.styleable.ClearableEditText_clear_drawable);
        if (drawable != null) {
            clearDrawable = drawable;
        } else {
            clearDrawable = getResources().getDrawable(R.drawable.edittext_clear);
        }

        setup();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {

        // constructors that do not read attributes fall back to the default icon
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.edittext_clear);
        }

        // The bounds must be set before updateClearIcon(), or the icon would be placed with empty
        // bounds and not appear.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearIcon();

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Slot 2 is the right drawable; it is null while the text is empty, so taps are
                // ignored then.
                if (getCompoundDrawables()[2] == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // Hit test on the icon's horizontal span only. For width 300, right padding 10 and
                // icon width 24, a release at x > 266 clears the field.
                if (event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
                    // setText("") also fires the TextWatcher, which hides the icon as well.
                    setText("");
                    hideClearIcon();
                    if (clearListener != null) {
                        clearListener.onClear();
                    }
                }
                // Returns false even after clearing, so EditText still handles the touch for focus
                // and cursor placement.
                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * show the clear button, or hide it when text is empty
     */
    final void updateClearIcon() {
        // The icon is shown for any non-empty text, including whitespace only.
        if (TextUtils.isEmpty(getText().toString())) {
            hideClearIcon();
            return;
        }
        // Keeps the existing left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearDrawable, getCompoundDrawables()[3]);
    }

    /**
     * hide button, in order to hide it when text is empty
     */
    public final void hideClearIcon() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    }

}
