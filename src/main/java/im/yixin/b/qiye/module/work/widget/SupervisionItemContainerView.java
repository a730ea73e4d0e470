/*
 * Builds a horizontal row with one equal-width, centered text cell per supervision entry, tagged
 * with the entry's id and showing its name above its unread count. update rebuilds every cell from
 * the list; updateUnread later finds a cell by that tag and rewrites only the count.
 */
package im.yixin.b.qiye.module.work.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.model.SupervisionItem;

import java.util.List;

/**
 * A row of supervision entries, each showing its name and unread count; a tap opens the entry's
 * page.
 */
public class SupervisionItemContainerView extends LinearLayout {

    public SupervisionItemContainerView(Context context) {
        this(context, null);
    }

    public SupervisionItemContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void update(List<SupervisionItem> items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        for (final SupervisionItem item : items) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTag(item.getId());
            cell.setText(label(item.getName(), item.getUnread()));
            // Keeps the bare name so that updateUnread can rebuild the label without the item.
            cell.setContentDescription(item.getName());
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.start(v.getContext(), item.getLink());
                }
            });
            // Width 0 with weight 1 splits the row evenly among the cells.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void updateUnread(long id, int unread) {
        View cell = findViewWithTag(id);
        // Does nothing when no cell carries the id, for example before update has run.
        if (cell instanceof TextView) {
            ((TextView) cell).setText(label(String.valueOf(cell.getContentDescription()), unread));
        }
    }

    private static String label(String name, int unread) {
        return unread > 0 ? name + "\n" + (unread > 99 ? "99+" : String.valueOf(unread)) : name + "\n";
    }
}
