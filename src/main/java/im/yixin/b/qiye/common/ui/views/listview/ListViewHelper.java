package im.yixin.b.qiye.common.ui.views.listview;

import android.widget.ListView;

/**
 * Moves list views to a position and reads their items, counting the header views.
 */
public final class ListViewHelper {

    public interface ScrollCallback {
        void onComplete();
    }

    private ListViewHelper() {
    }

    /**
     * Puts the item at the position (an adapter position, without headers) the given offset in
     * pixels below the list's top, then calls the callback once the list has laid out.
     */
    public static void scrollToPosition(final ListView listView, int position, int offset, final ScrollCallback callback) {
        if (listView == null) {
            return;
        }
        int target = Math.max(0, position + listView.getHeaderViewsCount());
        listView.setSelectionFromTop(target, offset);
        if (callback != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }
            });
        }
    }

    public static void scrollTo(ListView listView, int position, int offset, ScrollCallback callback) {
        scrollToPosition(listView, position, offset, callback);
    }

    /** The item at the adapter position (without headers), or null. */
    public static Object getItemAtPosition(ListView listView, int position) {
        if (listView == null) {
            return null;
        }
        int index = position + listView.getHeaderViewsCount();
        if (index < 0 || index >= listView.getCount()) {
            return null;
        }
        return listView.getItemAtPosition(index);
    }
}
