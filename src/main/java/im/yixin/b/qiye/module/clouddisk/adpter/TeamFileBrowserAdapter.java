/*
 * Adapts the team file list for the browser: each row comes from BaseListAdapter and is then
 * switched between normal and batch mode. setBatchOpEnable flips the mode and redraws the list.
 * For rows whose tag is a FileDetailViewHolder, getView then sets the menu listener, the checked
 * state and which of the check box, the more button and the menu area show.
 */
package im.yixin.b.qiye.module.clouddisk.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.viewholder.FileDetailViewHolder;
import im.yixin.qiye.R;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;

/**
 * File list of the team file browser. Each row gets the browser as its menu listener. In batch
 * mode the rows show a check box, checked as the ViewStateGetter says, instead of their "more"
 * button.
 */
public class TeamFileBrowserAdapter extends BaseListAdapter<TeamFileMeta> {

    public interface ViewStateGetter {
        /**
         * Called for each row, and only in batch mode; the position is the adapter position.
         */
        boolean isItemSelected(int position);
    }

    private final FileDetailViewHolder.FileDetailViewClickListener mClickListener;
    private ViewStateGetter mViewStateGetter;
    private boolean mBatchOpEnable;

    public TeamFileBrowserAdapter(Context context, List<TeamFileMeta> items, ViewTypeProvider viewTypeProvider,
                                  FileDetailViewHolder.FileDetailViewClickListener clickListener) {
        super(context, items, viewTypeProvider);
        mClickListener = clickListener;
    }

    public void setViewStateCallBack(ViewStateGetter getter) {
        mViewStateGetter = getter;
    }

    public void setBatchOpEnable(boolean enable) {
        mBatchOpEnable = enable;
        // notifyDataSetChanged makes the list bind its rows again, so getView applies the new mode
        // to them.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Object tag = view.getTag();
        if (tag instanceof FileDetailViewHolder) {
            FileDetailViewHolder holder = (FileDetailViewHolder) tag;
            // In batch mode the holder gets a null listener instead of the menu listener.
            holder.setClickListener(mBatchOpEnable ? null : mClickListener);
            // Every rebound row is reset: it is unchecked outside batch mode or when no getter is
            // set.
            holder.setChecked(mBatchOpEnable && mViewStateGetter != null && mViewStateGetter.isItemSelected(position));
            View checkBox = view.findViewById(android.R.id.checkbox);
            if (checkBox != null) {
                checkBox.setVisibility(mBatchOpEnable ? View.VISIBLE : View.GONE);
            }
            View more = view.findViewById(R.id.btn_more);
            if (more != null) {
                more.setVisibility(mBatchOpEnable ? View.GONE : View.VISIBLE);
            }
            // The menu area is only hidden in batch mode; outside it, its visibility is left as
            // the row already had it.
            if (mBatchOpEnable) {
                View menu = view.findViewById(R.id.more_menu_area);
                if (menu != null) {
                    menu.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
}
