/*
 * Wraps a single-line EditText and a red error line in a vertical LinearLayout, both built by init
 * from either constructor. The error line starts hidden and setError toggles it. Input type,
 * length limit, editability and the soft keyboard are all applied to the inner EditText, and focus
 * changes are passed on to focusChangeListener with this MyInput as the view.
 */
package im.yixin.qiye.module.login.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带错误提示的单行输入框（登录、绑定流程的表单用）
 */
public class MyInput extends LinearLayout {

    private EditText editText;
    private TextView errorText;

    /**
     * 输入框焦点变化时回调
     */
    public View.OnFocusChangeListener focusChangeListener;

    public MyInput(Context context) {
        super(context);
        init(context);
    }

    public MyInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // The inner EditText is what actually gains focus, so this relay reports the wrapper
        // instead; with no listener set the event is dropped.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(MyInput.this, hasFocus);
                }
            }
        });
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorText = new TextView(context);
        errorText.setTextColor(Color.RED);
        errorText.setVisibility(GONE);
        addView(errorText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public final String getText() {
        return editText.getText().toString();
    }

    /**
     * Sets text and hint together, then moves the caret to the end, so after setting "abc" it sits
     * at index 3 rather than 0.
     */
    public final void setText(String text, String hint) {
        editText.setText(text);
        editText.setHint(hint);
        editText.setSelection(editText.getText().length());
    }

    /**
     * All three flags follow the same value, so a read-only field neither accepts input nor takes
     * focus by touch.
     */
    public final void setEditable(boolean editable) {
        editText.setEnabled(editable);
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
    }

    /**
     * 空串隐藏错误提示
     */
    public final void setError(String error) {
        errorText.setText(error);
        errorText.setVisibility(TextUtils.isEmpty(error) ? GONE : VISIBLE);
    }

    public final void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * setFilters replaces any earlier filters with this single length filter, so calling it twice
     * keeps only the last limit.
     */
    public final void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Overwrites whatever setInputType set, so the order of the two calls decides which type wins.
     */
    public final void setPasswordMode() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Showing first requests focus so the keyboard attaches to this field; hiding uses the field's
     * window token. Without an InputMethodManager neither branch does anything.
     */
    public final void showSoftInput(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            editText.requestFocus();
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        } else if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
