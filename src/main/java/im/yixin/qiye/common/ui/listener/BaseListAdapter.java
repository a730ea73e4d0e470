/*
 * Adapts a list of items to an AbsListView, letting a ViewTypeProvider choose for each position an
 * ItemViewHolder class and whether the row is enabled. getItemViewType numbers each holder class
 * in the order it is first met, so rows are recycled only between positions that use the same
 * class. getView creates a row through a new holder when nothing is recycled and keeps the holder
 * in the view's tag. On every call it sets the holder's position and refreshes it with the item.
 * Rows moved to the scrap heap reach their holder's reclaim through reclaimView.
 */
package im.yixin.qiye.common.ui.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器：条目视图由 ViewTypeProvider 给出的 ItemViewHolder 类创建并刷新。
 */
public class BaseListAdapter<T> extends BaseAdapter implements ViewRecycler, AbsListView.RecyclerListener {

    protected final Context context;
    private final List<T> items;
    private final ViewTypeProvider viewTypeProvider;
    private final LayoutInflater inflater;
    private final Map<Class<?>, Integer> viewTypes;

    public BaseListAdapter(Context context, List<T> items, ViewTypeProvider viewTypeProvider) {
        this.context = context;
        this.items = items;
        this.viewTypeProvider = viewTypeProvider;
        this.inflater = LayoutInflater.from(context);
        // Runs after viewTypeProvider is assigned, because getViewTypeCount reads it to size the
        // map.
        this.viewTypes = new HashMap<Class<?>, Integer>(getViewTypeCount());
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // A position at or past the end gives null instead of an exception, so a null or empty
        // list always yields null here.
        return position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return viewTypeProvider.enabled(position);
    }

    @Override
    public int getViewTypeCount() {
        // At least 1 even when the provider reports 0 or less, because an adapter must declare one
        // view type.
        return Math.max(1, viewTypeProvider.getViewTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        // With a single type every row is type 0, and the provider is not asked for a class.
        if (getViewTypeCount() == 1) {
            return 0;
        }
        Class<?> clazz = viewTypeProvider.viewHolderAtPosition(position);
        Integer type = viewTypes.get(clazz);
        if (type == null) {
            // A class not seen before gets the next free number: the first class met is 0, the
            // second 1, and so on.
            type = viewTypes.size();
            viewTypes.put(clazz, type);
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position);
        }
        // A recycled view carries the holder that createView stored in its tag, so the same holder
        // is rebound to the new position.
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        holder.position = position;
        holder.refresh(getItem(position));
        return convertView;
    }

    private View createView(int position) {
        ItemViewHolder holder;
        try {
            // The holder class needs a no-argument constructor that newInstance can call; any
            // failure is rethrown unchecked.
            holder = viewTypeProvider.viewHolderAtPosition(position).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        holder.context = context;
        holder.adapter = this;
        View view = holder.getView(inflater);
        view.setTag(holder);
        return view;
    }

    @Override
    public void reclaimView(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof ItemViewHolder) {
            ((ItemViewHolder) tag).reclaim();
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // AbsListView calls this as a view enters its scrap heap, and the holder then gets
        // reclaim.
        reclaimView(view);
    }
}
