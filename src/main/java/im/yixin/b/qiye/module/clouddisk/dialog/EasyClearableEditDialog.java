/*
 * Builds the dialog's whole view tree in code in the constructor, so each setter can be called
 * right after construction and before show. One TextWatcher on the edit box keeps the clear mark
 * and the counter in step with the text. Cancel dismisses by default until
 * addNegativeButtonListener replaces that, while OK does nothing until addPositiveButtonListener
 * gives it a listener.
 */
package im.yixin.b.qiye.module.clouddisk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * Dialog with a title, one edit box with a clear mark at its end, and cancel and OK buttons.
 * The buttons only call the listeners given; closing is up to the caller.
 */
public class EasyClearableEditDialog extends Dialog {

    private final TextView mTitleView;
    private final EditText mEditText;
    private final TextView mClearView;
    private final TextView mCounterView;
    private final TextView mPositiveButton;
    private final TextView mNegativeButton;
    /**
     * The limit shown after the slash in the counter; it stays 0 until setEditTextMaxLength is
     * called.
     */
    private int mMaxLength;

    public EasyClearableEditDialog(Context context) {
        super(context);
        // Must come before setContentView, which the constructor calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels; the half pads below use integer division, so a pad of 42 px gives 21.
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView);

        FrameLayout editArea = new FrameLayout(context);
        mEditText = new EditText(context);
        editArea.addView(mEditText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The clear mark shares a frame with the edit box, pinned to its end and vertically
        // centred, so it lies over the box; it starts hidden because the box starts empty.
        mClearView = new TextView(context);
        mClearView.setText("\u2715");
        mClearView.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        mClearView.setVisibility(View.GONE);
        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the watcher, which then hides the mark and resets the
                // count to 0.
                mEditText.setText("");
            }
        });
        editArea.addView(mClearView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        root.addView(editArea);

        mCounterView = new TextView(context);
        mCounterView.setGravity(Gravity.END);
        // Stays hidden unless setEditTextMaxLength asks for the counter.
        mCounterView.setVisibility(View.GONE);
        root.addView(mCounterView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        mNegativeButton = new TextView(context);
        mNegativeButton.setText(R.string.cancel);
        mNegativeButton.setPadding(pad, pad / 2, pad, pad / 2);
        // Default cancel action; addNegativeButtonListener replaces it, and then cancel only
        // dismisses if the new listener does so.
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(mNegativeButton);
        mPositiveButton = new TextView(context);
        mPositiveButton.setText(android.R.string.ok);
        mPositiveButton.setPadding(pad, pad / 2, pad, pad / 2);
        buttons.addView(mPositiveButton);
        root.addView(buttons);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setEditText and the clear mark: typing 3
                // characters with a limit of 20 shows the mark and sets the counter to 3/20.
                mClearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                mCounterView.setText(s.length() + "/" + mMaxLength);
            }
        });

        setContentView(root);
    }

    private static int dp(Context context, int dp) {
        // Converts dp to pixels with the screen density and truncates: at density 2.75, 16 dp
        // gives 44 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        // An empty or null title hides the row, so no blank space is left above the box.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setEditText(String text) {
        mEditText.setText(text);
        if (text != null) {
            // Puts the cursor after the last character of the new text.
            mEditText.setSelection(mEditText.getText().length());
        }
    }

    public void setEditHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setEditTextSingleLine() {
        mEditText.setSingleLine(true);
    }

    /**
     * Limits the input to maxLength characters; with showCounter the count so far is shown under
     * the box.
     */
    public void setEditTextMaxLength(int maxLength, boolean showCounter) {
        mMaxLength = maxLength;
        // Replaces any filters set before; a LengthFilter blocks input past the limit but does not
        // shorten text already in the box, so lowering the limit can leave a count above it, e.g.
        // 25/20.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Set here because the watcher only runs on later changes to the text.
        mCounterView.setText(mEditText.getText().length() + "/" + maxLength);
        mCounterView.setVisibility(showCounter ? View.VISIBLE : View.GONE);
    }

    public String getEditMessage() {
        return mEditText.getText().toString();
    }

    public EditText getEditView() {
        // Changes made directly through the returned box still pass through the watcher.
        return mEditText;
    }

    public void addPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButton.setOnClickListener(listener);
    }

    public void addPositiveButtonListener(int textResId, View.OnClickListener listener) {
        // Relabels OK from a string resource as well as setting its listener.
        mPositiveButton.setText(textResId);
        mPositiveButton.setOnClickListener(listener);
    }

    public void addNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButton.setOnClickListener(listener);
    }
}
