/*
 * Builds a PopupWindow whose content is a ListView backed by an anonymous BaseAdapter over the
 * items list. That list is kept by reference, so show calls notifyDataSetChanged to pick up
 * changes made since the last showing. Rows are plain TextViews built in code with sizes converted
 * from dp. A row click dismisses the window before handing the item to the listener.
 */
package im.yixin.b.qiye.common.ui.views.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A drop-down menu under an anchor view: a list of PopupMenuItem titles; a click closes the menu
 * and hands the item to the listener.
 */
public class PopupMenu2 {

    public interface OnItemClickListener {
        void onItemClick(PopupMenuItem item);
    }

    public final PopupWindow popupWindow;

    public final BaseAdapter adapter;

    private final Context context;

    public PopupMenu2(Context context, final List<? extends PopupMenuItem> items, final OnItemClickListener listener) {
        this.context = context;
        this.adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cast assumes recycled rows are the TextViews created below by this adapter.
                TextView view = (TextView) convertView;
                if (view == null) {
                    view = new TextView(PopupMenu2.this.context);
                    int padding = dp(14);
                    view.setPadding(dp(20), padding, dp(20), padding);
                    view.setTextColor(Color.WHITE);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                view.setText(items.get(position).title);
                return view;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(0xEE333333);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // popupWindow is assigned later in the constructor, but clicks can only come after
                // construction, so it is set by then.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            }
        });
        // Width is a fixed 160 dp; the last argument makes the window focusable.
        popupWindow = new PopupWindow(listView, dp(160), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set together with outside touchability so touches outside the
        // menu can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /** Shows the menu under the anchor, aligned to its right edge. */
    public void show(View anchor) {
        adapter.notifyDataSetChanged();
        // The x offset aligns the right edges: a 100 px anchor and a 480 px menu (160 dp at
        // density 3) give -380.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - popupWindow.getWidth(), 0, Gravity.NO_GRAVITY);
    }

    private int dp(int value) {
        // Converts dp to pixels for the current display; 14 dp at density 2 gives 28, and the cast
        // truncates fractions.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
