package im.yixin.b.qiye.module.teamsns.util;

import android.view.View;
import android.widget.Adapter;

/**
 * Measuring helpers for popups.
 */
public class YXCompat {

    /**
     * Width in pixels of the widest row the adapter makes, measured without bounds.
     */
    public static int getMaxWidth(Adapter adapter) {
        int max = 0;
        View row = null;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, null);
            row.measure(unspecified, unspecified);
            max = Math.max(max, row.getMeasuredWidth());
        }
        return max;
    }
}
