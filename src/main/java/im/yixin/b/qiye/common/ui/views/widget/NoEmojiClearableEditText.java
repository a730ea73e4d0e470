/*
 * Clearable text field that undoes any multi-character insertion containing an emoji.
 * beforeTextChanged snapshots the text and cursor, onTextChanged inspects the inserted run and, on
 * a match, restores the snapshot with setText. revertPending marks that restoring setText, so its
 * own callbacks neither overwrite the snapshot nor re-check the text. This class's watcher is
 * added after the one from ClearableEditText's setup, so the icon update runs first on each
 * change.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import im.yixin.b.qiye.common.util.EmojiChecker;

/**
 * 支持 清空输入框，并将emoji认为是非法字符<br>
 *
 */
public class NoEmojiClearableEditText extends ClearableEditText implements TextWatcher {

    public NoEmojiClearableEditText(Context context) {
        super(context);
        this.context = context;
        addTextChangedListener(this);
    }

    public NoEmojiClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        addTextChangedListener(this);
    }

    public NoEmojiClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addTextChangedListener(this);
    }

    private Context context;

    /**
     * 暂存输入的文本选中
     */
    private int savedSelection;
    /**
     * 暂存输入的文本
     */
    private String savedText;
    /**
     * 是否挂起 setText
     */
    private boolean revertPending;

    /**
     * When true, onTextChanged returns before checking, so emoji are accepted.
     */
    public boolean suppressFilter = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // Skipped during the restoring setText so the snapshot from before the emoji stays intact.
        if (!revertPending) {
            // 保存输入的文本选中
            savedSelection = this.getSelectionEnd();
            // 保存输入的文本
            savedText = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (suppressFilter) {
            return;
        }
        // The callback caused by the restoring setText clears the flag and stops here, which
        // prevents a loop.
        if (revertPending) {
            revertPending = false;
            return;
        } else {
            try {
                // Only insertions of two or more chars are checked; a character outside the Basic
                // Multilingual Plane takes two UTF-16 chars, and single typed chars pass
                // unchecked.
                if (count >= 2) {
                    // The inserted run starts at the change offset reported by the watcher.
                    CharSequence new_text = s.subSequence(start, start + count);
                    if (EmojiChecker.containsEmoji(new_text.toString())) {
                        // Set before setText because setText calls the watchers again
                        // synchronously.
                        revertPending = true;
                        NoEmojiClearableEditText.this.setText(savedText);
                        Editable text = getText();
                        if (text instanceof Spannable) {
                            // Puts the cursor back where it was before the edit, e.g. at 2 in
                            // "ab|c" after a rejected paste.
                            Selection.setSelection((Spannable) text, savedSelection);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
