package im.yixin.b.qiye.common.ui.views.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.yixin.b.qiye.common.ui.views.recyclerview.holder.BaseViewHolder;

/**
 * A RecyclerView adapter with several item types, each with its own layout and holder class
 * (addItemType). The holder bound to an item can be found again by the item's key.
 */
public abstract class BaseMultiItemAdapter<T> extends BaseRecyclerAdapter<T> {

    private final SparseArray<Integer> layouts = new SparseArray<Integer>();

    private final SparseArray<Class<? extends BaseViewHolder>> holderClasses = new SparseArray<Class<? extends BaseViewHolder>>();

    private final Map<String, BaseViewHolder> boundHolders = new HashMap<String, BaseViewHolder>();

    private final Map<BaseViewHolder, String> holderKeys = new HashMap<BaseViewHolder, String>();

    public BaseMultiItemAdapter(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, data);
    }

    protected void addItemType(int viewType, int layoutResId, Class<? extends BaseViewHolder> holderClass) {
        layouts.put(viewType, layoutResId);
        holderClasses.put(viewType, holderClass);
    }

    /** The view type of the item, one registered with addItemType. */
    protected abstract int getViewType(Object item);

    /** A key that names the item as long as it is shown. */
    protected abstract String getItemKey(Object item);

    @Override
    public int getItemViewType(int position) {
        return getViewType(getItem(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Integer layout = layouts.get(viewType);
        Class<? extends BaseViewHolder> holderClass = holderClasses.get(viewType);
        if (layout == null || holderClass == null) {
            throw new IllegalStateException("view type not registered: " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        try {
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        T item = getItem(position);
        String oldKey = holderKeys.remove(holder);
        if (oldKey != null) {
            boundHolders.remove(oldKey);
        }
        String key = getItemKey(item);
        boundHolders.put(key, holder);
        holderKeys.put(holder, key);
        holder.onBind(item, position);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        String key = holderKeys.remove(holder);
        if (key != null && boundHolders.get(key) == holder) {
            boundHolders.remove(key);
        }
    }

    /** The holder now showing the item with the key, or null. */
    protected BaseViewHolder getViewHolder(String key) {
        return boundHolders.get(key);
    }
}
