/*
 * List adapter for SelectorDialog that draws each SelectorItem's label and shows a flag on the row
 * at selectedIndex. Each bound row gets a SelectorItemClickListener, which writes the tapped
 * position back into selectedIndex and asks the adapter to redraw, so the flag follows taps.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.R;

import java.util.List;

/**
 * 选择器Adapter
 * 
 */
public final class SelectorAdapter extends BaseAdapter {

    private List<SelectorItem> items;

    private LayoutInflater inflater;

    private Context context;

    /**
     * -1 means no selection, so no row shows the flag.
     */
    int selectedIndex = -1;

    SelectorDialog.SelectionListener listener;

    public SelectorAdapter(List<SelectorItem> data, int selectedIndex, Context context) {
        this.items = data;
        this.context = context;

        inflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; otherwise it returns the item at position.
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in their tag; new rows are inflated and tagged
        // with a fresh holder.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.nim_selector_dialog_list_item,
                parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        SelectorItem item = items.get(position);
        holder.labelView.setText(item.label);
        if (selectedIndex == position) {
            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            holder.flagView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind because a recycled row may now stand for a different
        // position.
        holder.itemView.setOnClickListener(new SelectorItemClickListener(this, position, item));
        return convertView;
    }

    final class ViewHolder {

        TextView labelView;

        ImageView flagView;

        View itemView;

        public ViewHolder(View root) {
            labelView = (TextView) root.findViewById(R.id.selector_dialog_text_view);
            flagView = (ImageView) root.findViewById(R.id.selector_dialog_flag);
            itemView = root.findViewById(R.id.selector_dialog_item);
        }
    }
}
