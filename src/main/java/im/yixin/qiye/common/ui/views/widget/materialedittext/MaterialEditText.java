/*
 * Installs one TextWatcher that forwards the user's edits to textChangedListener and, after each
 * edit, may rewrite an all-digit text into groups of 3, 4 and 4. The formatting flag marks that
 * rewrite, so the watcher skips its own calls and the listener sees only the user's edit, followed
 * by one afterTextChanged with the final text. deletedSpaceAt carries what beforeTextChanged saw
 * into format, so that a backspace over a grouping space removes the digit before it.
 */
package im.yixin.qiye.common.ui.views.widget.materialedittext;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that reports its text changes to one listener, tells it when the text has been
 * emptied, and (while textFormatEnabled) groups a phone number's digits as "xxx xxxx xxxx".
 */
public class MaterialEditText extends EditText {

    public interface OnTextChangedListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);

        /** The text has been emptied. */
        void cleanContent();
    }

    public OnTextChangedListener textChangedListener;

    public boolean textFormatEnabled = true;

    /**
     * True only while format replaces the text; watcher calls made in that window are ignored.
     */
    private boolean formatting;

    /** Where a single grouping space was just deleted, or -1. */
    private int deletedSpaceAt = -1;

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Set only when a user edit removes exactly one character and that character is a
                // space; every other edit resets it to -1.
                deletedSpaceAt = !formatting && count == 1 && after == 0 && s.charAt(start) == ' ' ? start : -1;
                if (!formatting && textChangedListener != null) {
                    textChangedListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting && textChangedListener != null) {
                    textChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                if (textFormatEnabled) {
                    format(s);
                }
                if (textChangedListener != null) {
                    textChangedListener.afterTextChanged(s);
                    // Runs after afterTextChanged whenever the edit has left the text empty.
                    if (s.length() == 0) {
                        textChangedListener.cleanContent();
                    }
                }
            }
        });
    }

    /** Regroups a text of digits (and spaces) as 3-4-4; other texts stay as they are. */
    private void format(Editable s) {
        String text = s.toString();
        // -1 when the text has no selection; then no digit counts as before the cursor and the
        // cursor is not moved.
        int cursor = Selection.getSelectionEnd(s);
        int digitsBeforeCursor = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                // For example, in 138 1234, backspacing the space at index 3 leaves 1381234 with
                // deletedSpaceAt 3. The 8 at index 2 is dropped, giving 131234, which is regrouped
                // as 131 234 with the cursor after 13.
                if (i == deletedSpaceAt - 1) {
                    continue;
                }
                digits.append(c);
                if (i < cursor) {
                    digitsBeforeCursor++;
                }
            } else if (c != ' ') {
                // Any character other than a digit or a space leaves the text unformatted.
                return;
            }
        }
        StringBuilder out = new StringBuilder();
        int newCursor = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Spaces go before the 4th and 8th digits, so 13812345678 becomes 138 1234 5678;
            // digits after the 11th get no further spaces.
            if (i == 3 || i == 7) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
            if (i < digitsBeforeCursor) {
                // The cursor goes right after the last digit that stood before it, so a space
                // inserted at that point stays after the cursor.
                newCursor = out.length();
            }
        }
        // The text is replaced only when it differs, which avoids an edit and a cursor move when
        // it is already grouped.
        if (!out.toString().equals(text)) {
            formatting = true;
            s.replace(0, s.length(), out);
            if (cursor >= 0) {
                Selection.setSelection(s, newCursor);
            }
            formatting = false;
        }
    }
}
