/*
 * Appends one InputFilter after whatever filters the view already has, so existing ones keep
 * working. Every constructor runs this setup. The filter walks the inserted range and keeps only
 * characters isEmojiChar does not flag.
 */
package im.yixin.b.qiye.module.teamsns.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit box that drops emoji (characters outside the basic plane and pictographic symbols) from
 * whatever is typed or pasted.
 */
public class NoEmojiEditText extends EditText {

    public NoEmojiEditText(Context context) {
        super(context);
        init();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // kept stays null until an emoji is seen. Returning null tells the framework to
                // accept the source unchanged, so plain input needs no copy.
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isEmojiChar(c)) {
                        if (kept == null) {
                            // On the first emoji, copies the clean prefix before it. Later clean
                            // characters are appended and flagged ones skipped.
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                return kept;
            }
        };
        setFilters(filters);
    }

    private static boolean isEmojiChar(char c) {
        // Each half of a surrogate pair is dropped, so every character above U+FFFF is removed,
        // not only emoji.
        if (Character.isSurrogate(c)) {
            return true;
        }
        int type = Character.getType(c);
        // The other-symbol category covers pictographs. U+FE0F and U+200D are the variation
        // selector and the zero-width joiner that bind emoji sequences.
        return type == Character.OTHER_SYMBOL || c == '\uFE0F' || c == '\u200D';
    }
}
