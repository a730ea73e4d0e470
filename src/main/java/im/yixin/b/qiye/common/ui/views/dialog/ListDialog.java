/*
 * Shows a list of rows in a dialog, runs a callback for the tapped row, then closes. The
 * one-argument constructor builds its own adapter over items, renders each row with
 * DialogListItemHolder and matches taps to itemCallbacks by position. setAdapter swaps in an
 * outside adapter and click listener instead. itemCount gates both show and list setup in
 * onCreate. The static isAnyShowing flag goes true in show and false when the dialog is dismissed.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.R;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.common.util.ScreenUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Adapter + listview 对话框
 *
 */
public class ListDialog extends AlertDialog {

    /** 用来判断当前是否有ListDialog正在显示 */
    public static boolean isAnyShowing = false;

    private ListView listView;
    /**
     * Must be above zero for show to display anything; addItem and insertItemAfter keep it equal
     * to items.size().
     */
    public int itemCount = 0;

    private boolean hasTitle = false;
    private View titleView;
    private TextView titleText;
    private String title;
    private ImageButton titleButton;
    private boolean titleButtonVisible = false;
    private View.OnClickListener titleButtonListener = null;

    private AdapterView.OnItemClickListener itemListener;
    private BaseAdapter adapter;
    private OnClickListener itemClickListener;

    /**
     * 单字符串数组dialog的list数据项
     */
    public List<Pair<String, Integer>> items = new LinkedList<>(); // content, color
    /**
     * Runs parallel to items: the callback at each index belongs to the row at the same index and
     * may be null.
     */
    public List<ItemClickCallback> itemCallbacks = new LinkedList<>();
    /**
     * A color resource id, not a color value; DialogListItemHolder resolves it through
     * getResources().getColor.
     */
    private int itemTextColor = R.color.color_black_333333;

    private Context context;

    /**
     * 定制的Adapter列表显示Dialog
     * 
     * @param context
     */
    public ListDialog(Context context) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        adapter = new BaseListAdapter<Pair<String, Integer>>(this.context, items, new ViewTypeProvider() {

            @Override
            public int getViewTypeCount() {
                return items.size();
            }

            @Override
            public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
                return DialogListItemHolder.class;
            }

            @Override
            public boolean enabled(int position) {
                return true;
            }
        });
        itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs the row's callback first, skipping a null one, and then dismisses.
                ItemClickCallback callback = itemCallbacks.get(position);
                if (callback != null)
                    callback.onClick();
                dismiss();
            }
        };

        initDismissListener();
    }

    /**
     * 定制List<Pair<String,Integer>> items 的Dialog
     * 
     * @param context
     * @param itemNum
     *            list中item的个数
     */
    public ListDialog(Context context, int itemNum) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        // No adapter is created here, so setAdapter must be called before show, which uses the
        // adapter in refreshList.
        this.itemCount = itemNum;
        initDismissListener();
    }

    private void initDismissListener() {
        // The flag is cleared only here, so setting another OnDismissListener on this dialog
        // replaces this one and leaves isAnyShowing true after it closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isAnyShowing = false;
            }
        });
    }

    public final void setAdapter(BaseAdapter adapter, OnClickListener listener) {
        this.adapter = adapter;
        this.itemClickListener = listener;
        itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here the dialog closes before the listener runs, the reverse of the built-in
                // item listener; the position is passed as the which argument.
                dismiss();
                itemClickListener.onClick(ListDialog.this, position);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_easy_alert_dialog_with_listview);

        LinearLayout layout = (LinearLayout) findViewById(R.id.easy_alert_dialog_layout);

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = ScreenUtil.getScaledShortSide();
        layout.setLayoutParams(params);

        titleView = findViewById(R.id.easy_dialog_title_view);
        // Re-applies title state stored by setters that were called before the views existed.
        if (titleView != null) {
            setTitleVisible(hasTitle);
        }
        titleText = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        if (titleText != null) {
            setTitleText(title);
        }
        titleButton = (ImageButton) findViewById(R.id.easy_dialog_title_button);
        if (titleButton != null) {
            setTitleButtonVisible(titleButtonVisible);
            setTitleButtonListener(titleButtonListener);
        }
        listView = (ListView) findViewById(R.id.easy_dialog_list_view);
        // On the first show, the refreshList call in show runs before onCreate while listView is
        // still null, so the adapter is attached here.
        if (itemCount > 0)
            refreshList();
    }

    private void setTitleButtonListener(View.OnClickListener listener) {
        this.titleButtonListener = listener;
        // A null listener leaves any earlier click listener on the button in place.
        if (listener != null && titleButton != null) {
            titleButton.setOnClickListener(listener);
        }
    }

    private void setTitleButtonVisible(boolean visible) {
        this.titleButtonVisible = visible;
        if (titleButton != null) {
            titleButton.setVisibility(titleButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

    public final void setTitleText(String title) {
        this.title = title;
        // Null or empty text hides the title bar and leaves the old text in the view.
        hasTitle = !TextUtils.isEmpty(title);
        setTitleVisible(hasTitle);
        if (hasTitle && titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setTitle(int title) {
        this.title = context.getString(title);
        hasTitle = !TextUtils.isEmpty(this.title);
        setTitleVisible(hasTitle);
        if (hasTitle && titleText != null) {
            titleText.setText(this.title);
        }
    }

    private void setTitleVisible(boolean visible) {
        this.hasTitle = visible;
        if (titleView != null) {
            titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        }
    }

    public final void addItem(String message, ItemClickCallback callback) {
        this.items.add(new Pair<>(message, itemTextColor));
        this.itemCallbacks.add(callback);
        this.itemCount = items.size();
    }

    public final void addItem(int message, ItemClickCallback callback) {
        addItem(context.getString(message), callback);
    }

    public final void insertItemAfter(String message, String refer, ItemClickCallback callback) {
        // Inserts after the first row whose text equals refer; if none matches, index stays -1 and
        // the row goes to the top. With rows [A, B], refer "A" puts the new row at 1 and refer "X"
        // puts it at 0.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(refer, items.get(i).first)) {
                index = i;
                break;
            }
        }
        items.add(index + 1, new Pair<>(message, itemTextColor));
        // The callback goes in at the same index so both lists stay aligned.
        itemCallbacks.add(index + 1, callback);
        this.itemCount = items.size();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemListener);
        }
    }

    @Override
    public void show() {
        // With no rows the dialog is not shown and isAnyShowing is left unchanged.
        if (itemCount <= 0)
            return;
        refreshList();
        isAnyShowing = true;
        super.show();
    }

    public final void refresh() {
        // Rows added while the dialog is showing only appear after this call; while it is hidden,
        // show refreshes anyway.
        if (itemCount > 0 && isShowing()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Per-row action with no arguments; the built-in item listener dismisses the dialog right
     * after it.
     */
    public interface ItemClickCallback {
        void onClick();
    }
}
