/*
 * Thin HolderAdapter subclass for the member grid. The constructor and getView only pass through,
 * so rows come from the holders that holderCreator makes, and the type parameter T is unused.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.ui.adapter.HolderAdapter;
import im.yixin.b.qiye.common.ui.adapter.HolderFactory;

import java.util.List;

public class TelMemberAdapter<T> extends HolderAdapter {

    public TelMemberAdapter(Context context, List datas, HolderFactory holderCreator) {
        super(context, datas, holderCreator);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

}
