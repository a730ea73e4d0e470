package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;

import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;

import java.util.List;

/**
 * The to-do list; rows come from the view type provider.
 */
public class TasksAdapter extends BaseListAdapter<Task> {

    public TasksAdapter(Context context, List<Task> items, ViewTypeProvider viewTypeProvider) {
        super(context, items, viewTypeProvider);
    }
}
