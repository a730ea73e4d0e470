/*
 * Wraps a list of FavorModel items in BaseListAdapter, with row kinds supplied by the given
 * ViewTypeProvider, and carries a search-mode flag that is only stored here for other code to set
 * and read.
 */
package im.yixin.b.qiye.module.favor;

import android.content.Context;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.module.favor.model.FavorModel;

import java.util.List;

public class FavorAdapter extends BaseListAdapter<FavorModel> {

    private boolean isSearchMode;

    public boolean isSearchMode() {
        return isSearchMode;
    }

    public void setSearchMode(boolean searchMode) {
        isSearchMode = searchMode;
    }

    public FavorAdapter(Context context, List<FavorModel> data, ViewTypeProvider viewTypeProvider) {
        super(context, data, viewTypeProvider);
    }
}
