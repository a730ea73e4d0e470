/*
 * Shows a list of colored text items as an alert dialog, with an optional title and one positive
 * button. Callers add items and set texts before showing. Those values are kept in fields and
 * applied to the views in onCreate, and the setters also update the views directly once they
 * exist. show refuses to open with no items; otherwise it refreshes the list adapter, which reads
 * the shared items list with this dialog as its ViewTypeProvider. Picking an item or pressing the
 * button dismisses the dialog, and the static isAnyShowing flag is set on show and cleared on
 * dismiss.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 列表项对话框
 * 
 */
public final class ListAlertDialog extends AlertDialog implements ViewTypeProvider {

    /**
     * 当前是否有ListAlertDialog正在显示
     */
    public static boolean isAnyShowing = false;

    private Context context;
    
    private View titleBar;
    private View bottomBar;

    private TextView titleView;
    private Button positiveButton;

    private String titleText;
    private String positiveText;

    /**
     * Mirrors items.size() after each addItem; show and onCreate use it to tell whether there is
     * anything to list.
     */
    private int itemCount = 0;

    private boolean titleVisible = false;
    private boolean bottomVisible = false;

    /**
     * Each pair is label then color string. The same list instance is handed to the adapter, so
     * additions appear at the next refresh.
     */
    private List<Pair<String, String>> items = new LinkedList<>();

    public String defaultItemColor = "#333333";

    private ListView listView;
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener itemClickHandler;
    public ItemClickListener itemClickListener;
    public ButtonClickListener buttonClickListener;

    public interface ItemClickListener {

        void onItemClick(View view, int index, Pair<String, String> pair);

    }

    public interface ButtonClickListener {

        void onClick(View view);
    }

    public ListAlertDialog(Context context) {
        super(context, R.style.dialog_default_style);
        this.context = context;

        // The adapter gets this dialog as its ViewTypeProvider, so item views come from the holder
        // class returned by viewHolderAtPosition.
        adapter = new BaseListAdapter<Pair<String, String>>(this.context, items, this);
        itemClickHandler = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss is called, and receives the tapped view
                // together with its label and color pair.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, position, items.get(position));
                dismiss();
            }
        };

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared on every dismissal, whether it comes from an item, the button or a
                // cancel.
                isAnyShowing = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_easy_dialog_listview_btn);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.easy_alert_dialog_layout);

        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = ScreenUtil.getScaledShortSide();
        rootView.setLayoutParams(params);

        titleBar = findViewById(R.id.easy_dialog_title_view);
        // Applies any title or button state set before the views existed; until this point the
        // setters only stored it.
        if (titleBar != null)
            setTitleVisible(titleVisible);
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        if (titleView != null && titleText != null)
            setTitleText(titleText);

        bottomBar = findViewById(R.id.easy_dialog_bottom_root);
        if (bottomBar != null)
            setBottomVisible(bottomVisible);
        // There is no cancel button here, so the negative button is hidden on every creation.
        findViewById(R.id.easy_dialog_negative_btn).setVisibility(View.GONE);
        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        // The click handler is attached only when positive text was set before the first show. On
        // click the dialog is dismissed first, then the button listener runs.
        if (positiveButton != null && positiveText != null) {
            setPositiveText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (buttonClickListener != null)
                        buttonClickListener.onClick(v);
                }
            });
        }

        listView = (ListView) findViewById(R.id.easy_dialog_list_view);
        // On the first show, show has already refreshed while listView was still null, so this
        // call is what binds the adapter and the item click handler.
        if (itemCount > 0) refreshList();
    }

    public void setTitleText(String text) {
        this.titleText = text;
        // An empty or null title hides the title bar; a non-empty one shows it and sets the text
        // if the view already exists.
        this.titleVisible = !TextUtils.isEmpty(titleText);
        setTitleVisible(titleVisible);

        if (titleVisible && titleView != null)
            titleView.setText(text);
    }

    public void setPositiveText(String text) {
        this.positiveText = text;
        // Same rule for the button bar: empty text hides it, non-empty text shows it.
        this.bottomVisible = !TextUtils.isEmpty(positiveText);
        setBottomVisible(bottomVisible);

        if (bottomVisible && positiveButton != null)
            positiveButton.setText(text);
    }

    private void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
        if (titleBar != null)
            titleBar.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }

    private void setBottomVisible(boolean visible) {
        this.bottomVisible = visible;
        if (bottomBar != null)
            bottomBar.setVisibility(bottomVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 增加按钮项
     * 
     * @param text
     * @param color 字体颜色
     */
    public void addItem(String text, String color) {
        // An empty or null color falls back to defaultItemColor, so addItem("Delete", null) stores
        // ("Delete", "#333333").
        if (TextUtils.isEmpty(color)) {
            color = defaultItemColor;
        }

        items.add(new Pair<String, String>(text, color));
        itemCount = items.size();
    }

    private void refreshList() {
        // Notifies first, then binds the adapter and click handler only once onCreate has found
        // the list view.
        adapter.notifyDataSetChanged();

        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickHandler);
        }
    }

    @Override
    public void show() {
        // With no items the dialog is not shown and isAnyShowing stays unchanged.
        if (itemCount <= 0) {
            return;
        }

        refreshList();
        isAnyShowing = true;
        super.show();
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type per item, so three items give a count of 3.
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
}
