/*
 * Shows the "search the cloud" footer row of a global search list. The row offers a search button,
 * a progress indicator or a no-result view, depending on the adapter's cloud search state. inflate
 * must run before refresh, because refresh uses the child views that inflate looks up.
 */
package im.yixin.b.qiye.module.contact.search;

import android.view.LayoutInflater;
import android.view.View;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.qiye.R;

public class CloudMoreViewHolder extends MoreViewHolder {
    private View bottomLine;
    private View btnSearch;
    private View progress;
    private View searchNull;

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, MoreItem item) {
        // The cast assumes this holder is used only with a GlobalSearchAdapter. State 0 shows the
        // button, 1 shows the progress view and 2 shows the no-result view. Any other value leaves
        // the visibilities as they were.
        int state = ((GlobalSearchAdapter) contactAdapter).getCloudSearchState();
        if (state == 0) {
            btnSearch.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            searchNull.setVisibility(View.GONE);
        } else if (state == 1) {
            btnSearch.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            searchNull.setVisibility(View.GONE);
        } else if (state == 2) {
            btnSearch.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            searchNull.setVisibility(View.VISIBLE);
        }
        // The full-width divider shows only under the last row. For example, with a count of 5,
        // only position 4 gets the line.
        bottomLine.setVisibility(position + 1 != contactAdapter.getCount() ? View.GONE : View.VISIBLE);
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against a container.
        View root = inflater.inflate(getLayoutId(), null);
        bottomLine = root.findViewById(R.id.full_divider);
        btnSearch = root.findViewById(R.id.btn_search_cloud);
        progress = root.findViewById(R.id.progress_cloud);
        searchNull = root.findViewById(R.id.view_search_null);
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_more_cloud;
    }
}
