/*
 * Adds clear, append and replace on top of BaseListAdapter's item list; each changes getItems() in
 * place and then calls notifyDataSetChanged so the attached list redraws.
 */
package im.yixin.b.qiye.module.session.location.adapter;

import android.content.Context;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;

import java.util.List;

public final class LocationListAdapter<T> extends BaseListAdapter<T> {

    public LocationListAdapter(Context context, List<T> items, ViewTypeProvider provider) {
        super(context, items, provider);
    }

    public final void clear(){
        getItems().clear();
        notifyDataSetChanged();
    }

    /**
     * New items go after the existing ones; duplicates are kept.
     */
    public final void append(List<T> items){
        getItems().addAll(items);
        notifyDataSetChanged();
    }

    public final void replace(List<T> items){
        getItems().clear();
        getItems().addAll(items);
        notifyDataSetChanged();
    }

}
