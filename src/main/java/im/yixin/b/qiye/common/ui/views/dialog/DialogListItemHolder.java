/*
 * Binds one row of a list dialog. A Pair's first value becomes the row text, and its second value,
 * if present, sets the text color, either parsed from a color string or looked up as a color
 * resource id.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.graphics.Color;
import android.util.Pair;
import android.widget.TextView;

import im.yixin.qiye.R;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;

public class DialogListItemHolder extends ItemViewHolder {

    private TextView messageView;

    @Override
    protected void inflate() {
        messageView = (TextView) view.findViewById(R.id.custom_dialog_text_view);
    }

    @Override
    protected void refresh(Object item) {
        // Items that are not a Pair leave the row untouched, and a null second value keeps
        // whatever color the view already has.
        if (item instanceof Pair<?, ?>) {
            Pair<String, Object> t = (Pair<String, Object>) item;
            messageView.setText(t.first);
            if (t.second == null) {
                return;
            }
            if (t.second instanceof String) {
                // An unparsable color string keeps the default text color.
                try {
                    messageView.setTextColor(Color.parseColor((String) t.second));
                } catch (IllegalArgumentException e) {
                }
            } else {
                // Any second value that is not a String is unboxed as an int color resource id.
                messageView.setTextColor(context.getResources().getColor((int) t.second));
            }
        }
    }

    @Override
    protected int getResId() {
        return R.layout.nim_custom_dialog_list_item;
    }
}
