/*
 * Full-screen menu that lists text items with optional left icons, one row per item, and reports
 * the tapped row's index and text to a listener. If the public four-argument constructor gets a
 * valid selected index, a check icon marks the selected row and moves on each tap. onCreate builds
 * the rows from the items and icons lists, so icons needs an entry for every item. A tap outside
 * the rows dismisses the dialog.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单对话框
 */

public final class MenuDialog extends Dialog implements View.OnClickListener {

    private ViewGroup rootView;
    private LinearLayout itemsContainer;
    private Context context;
    private MenuItemClickListener buttonClickListener;
    private List<String> items;
    private List<Integer> icons;

    // 如果 ！=null 默认是 勾选模式，即选中项会显示对号图标。
    private List<View> selectViews;
    // 是否支持选中
    private boolean hasSelection = false;
    // 当前选择项
    private int selectedIndex = -1;
    // 禁止选中项
    private int noSelection = -1;
    // 上一个被选择的项
    private int previousIndex = -1;
    // 字体大小
    public int textSize = 17;

    // 默认非勾选模式
    public MenuDialog(@NonNull Context context, @NonNull List<String> items, MenuItemClickListener clickListener) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        this.buttonClickListener = clickListener;
        this.items = items;
        this.icons = new ArrayList<>(items.size());
        // Pads icons with a 0 for each item; a drawable resource id of 0 leaves the row without an
        // icon.
        for (int i = 0; i < items.size(); i++) this.icons.add(0);
    }

    private MenuDialog(@NonNull Context context, @NonNull List<Integer> icons,
                      @NonNull List<String> items, MenuItemClickListener clickListener) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        this.buttonClickListener = clickListener;
        this.items = items;
        this.icons = icons;
    }

    public MenuDialog(@NonNull Context context, @NonNull List<Integer> icons,
                      @NonNull List<String> items, int indexOfSelected, MenuItemClickListener clickListener) {
        this(context, icons, items, clickListener);

        // An out-of-range index, such as -1 or items.size(), leaves the dialog in plain mode with
        // no check icons.
        if (indexOfSelected >= 0 && indexOfSelected < items.size()) {
            hasSelection = true;
            selectedIndex = indexOfSelected;
            previousIndex = indexOfSelected;
            noSelection = -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView = (ViewGroup) View.inflate(context, R.layout.nim_menu_dialog, null);
        itemsContainer = (LinearLayout) rootView.findViewById(R.id.menu_dialog_items_root);
        if (hasSelection) selectViews = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            View item = View.inflate(context, R.layout.nim_menu_dialog_item, null);
            TextView menuBtn = (TextView) item.findViewById(R.id.menu_button);
            menuBtn.setCompoundDrawablesWithIntrinsicBounds(icons.get(i), 0, 0, 0);
            // textSize is read only here, so changing it after the rows are built has no effect on
            // them.
            menuBtn.setTextSize(textSize);
            menuBtn.setText(items.get(i));
            // The tag stores the row index, which onClick reads back to find the item.
            item.setTag(i);
            item.setOnClickListener(this);
            if (hasSelection) selectViews.add(item);
            itemsContainer.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        updateSelection();

        // Row clicks are taken by each row's own listener, so only taps on the surrounding root
        // view reach this dismissal.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void updateSelection() {
        // Returns early outside selection mode or before the rows exist. Otherwise only the
        // selected row shows the check icon: with three rows and selectedIndex 1, only row 1 shows
        // it.
        if (!hasSelection || selectedIndex < 0 || selectedIndex >= items.size()
                || selectViews == null || selectViews.isEmpty()) return;
        for (int current = 0; current < selectViews.size(); current++) {
            selectViews.get(current).findViewById(R.id.menu_select_icon).setVisibility(selectedIndex == current ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // Row positions are never negative, so with noSelection at -1 every tap moves the
        // selection.
        if (hasSelection && position != noSelection) {
            previousIndex = selectedIndex;
            selectedIndex = position;
            updateSelection();
        }
        // The dialog is dismissed before the listener is called with the index and its item text.
        dismiss();
        String text = items.get(position);
        if (buttonClickListener != null)
            buttonClickListener.onButtonClick(position, text);
    }

    public interface MenuItemClickListener {
        void onButtonClick(int position, String text);
    }
}
