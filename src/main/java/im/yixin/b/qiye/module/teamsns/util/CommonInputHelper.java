/*
 * Builds a comment bar in code and appends it to the given root, which must be a ViewGroup. The
 * bar is an emoji toggle button, a weighted edit box and a send button above a hidden emoticon
 * picker. init must run before showView, hideView, clearInput or onEmojiSelected, since they use
 * the fields it sets. The emoji button switches between the picker and the soft keyboard. The send
 * button clears and closes the bar only when onSend accepts the text. A text watcher turns typed
 * emoticon codes into images as the text changes.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.sticker.view.EmoticonPickerView;
import im.yixin.b.qiye.module.sticker.view.IEmoticonSelectedListener;
import im.yixin.qiye.R;

/**
 * Comment input bar of a detail screen: an edit box, an emoji key with its picker, and a send key,
 * built into the layout the screen gives. The bar is hidden until showView; the send key hands
 * the text to onSend, whose true means the text was taken.
 */
public abstract class CommonInputHelper implements IEmoticonSelectedListener {

    private View root;
    private Activity activity;
    private EditText input;
    private EmoticonPickerView picker;

    protected abstract boolean onSend(String text);

    /**
     * Builds the bar into root (a ViewGroup) and hides it.
     */
    public void init(View root, Activity activity) {
        this.root = root;
        this.activity = activity;
        Context context = activity;
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button emoji = new Button(context);
        emoji.setText(":)");
        input = new EditText(context);
        Button send = new Button(context);
        send.setText(R.string.send);
        bar.addView(emoji);
        // Width 0 with weight 1 makes the edit box take all the width the two buttons leave.
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        picker = new EmoticonPickerView(context);
        picker.setVisibility(View.GONE);
        picker.setListener(this);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(bar);
        column.addView(picker);
        ((ViewGroup) root).addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the picker open, closes it and returns to the keyboard. Otherwise it hides
                // the keyboard first so the two are never up together, then opens the picker with
                // this helper receiving selections.
                if (picker.getVisibility() == View.VISIBLE) {
                    picker.setVisibility(View.GONE);
                    showKeyboard(true);
                } else {
                    showKeyboard(false);
                    picker.setVisibility(View.VISIBLE);
                    picker.show(CommonInputHelper.this);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Whitespace-only input never reaches onSend. A false from onSend leaves the text
                // in the box and the bar open.
                if (!TextUtils.isEmpty(text) && onSend(text)) {
                    // keep -1 empties the box, and hide then closes the bar.
                    clearInput(true, -1);
                }
            }
        });
        input.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the span just inserted, from start for count characters, is rescanned for
                // emoticon codes.
                MoonUtil.replaceEmoticons(CommonInputHelper.this.activity, input.getText(), start, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Hidden right after building, so the bar appears only through showView.
        root.setVisibility(View.GONE);
    }

    /**
     * Opens the bar and brings up the keyboard. A non-null text replaces what is in the box; the
     * cursor goes to position (within the text).
     */
    public void showView(int position, String text) {
        if (text != null) {
            input.setText(text);
        }
        // Clamps the cursor into 0..length. Position 10 on a 4-character text puts it at 4, and -3
        // puts it at 0.
        input.setSelection(Math.max(0, Math.min(position, input.getText().length())));
        root.setVisibility(View.VISIBLE);
        picker.setVisibility(View.GONE);
        input.requestFocus();
        showKeyboard(true);
    }

    public void hideView() {
        showKeyboard(false);
        picker.setVisibility(View.GONE);
        root.setVisibility(View.GONE);
    }

    public boolean isViewShow() {
        // The root null check lets this be asked before init.
        return root != null && root.getVisibility() == View.VISIBLE;
    }

    /**
     * Empties the box, keeping its first keep characters when keep is positive; with hide the bar
     * closes.
     */
    public void clearInput(boolean hide, int keep) {
        Editable text = input.getText();
        // keep 3 on "hello" leaves "hel". A keep at or past the length leaves the text as it is,
        // and zero or negative empties it.
        if (keep > 0 && keep < text.length()) {
            text.delete(keep, text.length());
        } else if (keep <= 0) {
            text.clear();
        }
        if (hide) {
            hideView();
        }
    }

    @Override
    public void onEmojiSelected(String key) {
        if (EmoticonPickerView.DELETE_KEY.equals(key)) {
            // The delete key is sent as a backspace key event, so the edit box handles it like a
            // typed backspace.
            input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                    android.view.KeyEvent.KEYCODE_DEL));
            return;
        }
        // Selection positions are -1 when the box has none. Clamping to 0, and keeping end at or
        // after start, makes replace insert at the cursor or overwrite a selected range.
        int start = Math.max(0, input.getSelectionStart());
        int end = Math.max(start, input.getSelectionEnd());
        input.getText().replace(start, end, key);
    }

    private void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then the keyboard is left as it is.
        if (imm == null) {
            return;
        }
        if (show) {
            imm.showSoftInput(input, 0);
        } else {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
