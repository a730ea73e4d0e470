package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;

import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;

import java.util.List;

/**
 * A list of to-do labels; rows come from the view type provider.
 */
public class LabelsAdapter extends BaseListAdapter<Label> {

    public LabelsAdapter(Context context, List<Label> items, ViewTypeProvider viewTypeProvider) {
        super(context, items, viewTypeProvider);
    }
}
