package im.yixin.qiye.common.ui.views.widget.materialedittext;

import android.content.Context;
import android.text.Editable;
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

    private boolean formatting;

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
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (c != ' ') {
                return;
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        if (!out.toString().equals(text)) {
            formatting = true;
            s.replace(0, s.length(), out);
            formatting = false;
        }
    }
}
