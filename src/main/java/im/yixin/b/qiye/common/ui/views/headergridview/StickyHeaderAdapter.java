package im.yixin.b.qiye.common.ui.views.headergridview;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose items fall into sections, each shown under a header view.
 */
public interface StickyHeaderAdapter {

    /** Items with the same header id share one header. */
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
