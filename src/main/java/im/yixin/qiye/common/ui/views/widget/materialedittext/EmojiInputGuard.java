/*
 * Helper for an EditText's TextWatcher that reverts multi-character insertions containing an
 * emoji. The caller must call onBeforeTextChanged before each change and onTextChanged after it.
 * The restoring setText triggers these callbacks again; ignoreChange makes them keep the snapshot
 * and skip re-checking. After a revert the cursor goes to the end of the restored text.
 */
package im.yixin.qiye.common.ui.views.widget.materialedittext;

import android.text.Selection;
import android.text.Spannable;
import android.widget.EditText;

import im.yixin.b.qiye.common.util.EmojiChecker;

/**
 * 用于防止输入emoji表情<br>
 */
public final class EmojiInputGuard {

    private EditText editText;

    private int selectionEnd;
    private String lastText;
    /**
     * Set just before the restoring setText and cleared by the nested onTextChanged it causes.
     */
    private boolean ignoreChange;

    public EmojiInputGuard(EditText editText) {
        this.editText = editText;
    }

    /**
     * 文本变化前保存选中与文本副本
     *
     * @param s
     *
     * @return 始终为 true
     */
    public final boolean onBeforeTextChanged(CharSequence s) {
        if (!ignoreChange) {
            // 保存输入的文本选中
            selectionEnd = editText.getSelectionEnd();
            // 保存输入的文本
            lastText = s.toString();
        }
        return true;
    }

    /**
     * 文本变化后进行emoji表情还原操作
     *
     * @param s
     * @param count
     *
     * @return 未回滚?true : false
     */
    public final boolean onTextChanged(CharSequence s, int count) {
        if (ignoreChange) {
            ignoreChange = false;
            return true;
        }

        try {
            if (count >= 2) {
                // The inserted run is assumed to start at the cursor position saved before the
                // change; e.g. a cursor at 3 with count 2 checks chars 3 to 5.
                CharSequence replace = s.subSequence(selectionEnd, selectionEnd + count);
                if (EmojiChecker.containsEmoji(replace.toString())) {
                    ignoreChange = true;
                    editText.setText(lastText);
                    CharSequence text = editText.getText();
                    if (text instanceof Spannable) {
                        Selection.setSelection((Spannable) text, text.length());
                    }
                    // False tells the caller that the change was undone.
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return true;
    }
}
