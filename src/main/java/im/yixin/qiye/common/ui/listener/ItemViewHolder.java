/*
 * Base for one list row: the adapter creates it, sets context and adapter, calls getView to
 * inflate the layout from getResId, and sets position before each refresh.
 */
package im.yixin.qiye.common.ui.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 列表项视图持有者：由 BaseListAdapter 按视图类型创建，inflate() 找到子视图，refresh() 绑定数据。
 */
public abstract class ItemViewHolder {

    protected View view;
    protected Context context;
    protected BaseListAdapter adapter;
    protected int position;

    protected abstract int getResId();

    protected abstract void inflate();

    protected abstract void refresh(Object item);

    /**
     * 创建条目视图，视图的 tag 为本持有者。
     */
    public View getView(LayoutInflater inflater) {
        // view must be assigned before inflate() runs, because findView searches it; the layout is
        // inflated without a parent.
        view = inflater.inflate(getResId(), null);
        inflate();
        return view;
    }

    protected final <T extends View> T findView(int resId) {
        return (T) view.findViewById(resId);
    }

    protected BaseListAdapter getAdapter() {
        return adapter;
    }

    protected boolean isFirstItem() {
        return position == 0;
    }

    protected boolean isLastItem() {
        // False while no adapter has been set.
        return adapter != null && position == adapter.getCount() - 1;
    }

    /**
     * 视图离开屏幕时调用，子类释放其占用的资源。
     */
    public void reclaim() {
    }
}
