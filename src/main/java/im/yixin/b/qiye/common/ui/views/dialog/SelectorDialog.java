/*
 * Dialog that lists SelectorItems, marks one as selected and offers confirm and cancel buttons.
 * onCreate builds the list with a SelectorAdapter seeded with the initial index. Tapping rows only
 * moves the adapter's selection; confirm reads that index back and reports the item and index to
 * the public listener. The listener is read when a button is pressed, so it can be set any time
 * before then.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 选择对话框
 * 
 * 
 */
public final class SelectorDialog extends Dialog implements View.OnClickListener {
    
    public interface SelectionListener {

        void onSelected(SelectorItem item, int index);
    }

    private List<SelectorItem> items;

    private Context context;

    private View contentView;

    private View titleBar;

    private TextView titleText;

    private Button positiveButton;

    private Button negativeButton;

    private View divider;

    private ListView listView;

    private SelectorAdapter listAdapter;

    public SelectionListener listener;

    private boolean hasConfirmButton;

    private int selectedIndex;

    private String title;
    
    /**
     * Resolved once when the class loads, using UserSession's context, so that context must be
     * available before this class is first used.
     */
    public static final int greenTextColor = ContextCompat.getColor(UserSession.getContext(), R.color.txt_green);
    // 确定按钮的字颜色
    private int positiveColor = greenTextColor;

    private SelectorDialog(Context context, String title, int selectedIndex, List<SelectorItem> items, byte ignore) {
        super(context, R.style.dialog_default_style);
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.context = context;
        this.title = title;
        hasConfirmButton = true;
    }

    /**
     * @param context       上下文
     * @param title         标题
     * @param selectedIndex 选中项序号
     * @param items         列表项
     */
    public SelectorDialog(Context context, String title, int selectedIndex, List<SelectorItem> items) {
        this(context, title, selectedIndex, items, (byte) 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(context, R.layout.nim_easy_dialog_listview_btn, null);

        ViewGroup.LayoutParams params;
        // More than four items caps the content height at half the screen, so a 1920 px tall
        // screen gives 960 px; otherwise the height matches the parent.
        if (items.size() > 4) {
            int height = ScreenUtil.getScreenHeight() / 2;
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(contentView, params);
        titleBar = findViewById(R.id.easy_dialog_title_view);
        titleText = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        // An empty or null title hides the whole title bar.
        if (TextUtils.isEmpty(title)) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        // Cancel and its divider are shown on every creation.
        negativeButton.setVisibility(View.VISIBLE);
        divider = findViewById(R.id.easy_dialog_btn_divide_view);
        divider.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.easy_dialog_list_view);
        listAdapter = new SelectorAdapter(items, selectedIndex, getContext());
        listView.setAdapter(listAdapter);

        // With the confirm button, the adapter gets no listener, so a row tap only moves the check
        // flag and nothing is reported until confirm.
        if (hasConfirmButton) {
            listAdapter.listener = null;
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            listAdapter.listener = listener;
            positiveButton.setVisibility(View.GONE);
        }

        positiveButton.setOnClickListener(this);
        positiveButton.setTextColor(positiveColor);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.easy_dialog_positive_btn: {
            if (listener != null) {
                // The index is the adapter's latest selection, not the one passed to the
                // constructor; -1 means nothing was picked, so no callback is made.
                int index = listAdapter.selectedIndex;
                if (index >= 0) {
                    SelectorItem item = items.get(index);
                    listener.onSelected(item, index);
                }
                dismiss();
            }
        }
            break;
        case R.id.easy_dialog_negative_btn: {
            dismiss();
        }
            break;
        default:
            break;
        }
    }
}
