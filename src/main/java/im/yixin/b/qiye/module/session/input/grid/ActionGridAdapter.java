/*
 * Adapts a list of InputAction entries to grid cells, each showing the action's icon and title and
 * an indicator while the action is checked. The adapter keeps the caller's list rather than
 * copying it. Binding a cell also stores the cell view back on its action.
 */
package im.yixin.b.qiye.module.session.input.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.module.session.actions.InputAction;
import im.yixin.qiye.R;

import java.util.List;

public final class ActionGridAdapter extends BaseAdapter {
    private List<InputAction> list;

    private Context context;

    public ActionGridAdapter(Context context, List<InputAction> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names the same action only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout's root params are not applied; recycled
            // views skip this and are fully rebound below.
            convertView = LayoutInflater.from(context).inflate(R.layout.nim_actions_item_layout, null);
        }

        InputAction item = list.get(position);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        imageView.setImageResource(item.iconRes);
        String description = context.getString(item.titleRes);
        // The title string serves as both the accessibility description and the visible label.
        imageView.setContentDescription(description);

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setText(description);

        // Set both ways on each bind because a recycled view may still show the previous action's
        // state.
        convertView.findViewById(R.id.action_indicator).setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);

        item.anchorView = convertView;  // 将itemView attach 到action上
        return convertView;
    }
}
