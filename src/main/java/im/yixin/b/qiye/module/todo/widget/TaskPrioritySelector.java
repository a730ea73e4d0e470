/*
 * Lets the user pick one of four task priorities as an integer from 0 (none) to 3 (high). A click
 * maps the tapped option's id to its number and passes it to setSelection. setSelection rechecks
 * the options and stores the value that getSelection returns.
 */
package im.yixin.b.qiye.module.todo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

/**
 * 任务优先级选择器
 */
public class TaskPrioritySelector extends LinearLayout implements View.OnClickListener {
    private CheckedTextView mPriorityNone;
    private CheckedTextView mPriorityLow;
    private CheckedTextView mPriorityMid;
    private CheckedTextView mPriorityHigh;

    /**
     * Current priority: 0 none, 1 low, 2 mid, 3 high.
     */
    private int mSelection;
    public int getSelection() {
        return mSelection;
    }

    public TaskPrioritySelector(Context context) {
        this(context, null);
    }

    public TaskPrioritySelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskPrioritySelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(im.yixin.qiye.R.layout.item_task_priority, this);

        mPriorityNone = (CheckedTextView) findViewById(im.yixin.qiye.R.id.piro_no);
        mPriorityLow = (CheckedTextView) findViewById(im.yixin.qiye.R.id.piro_low);
        mPriorityMid = (CheckedTextView) findViewById(im.yixin.qiye.R.id.piro_mid);
        mPriorityHigh = (CheckedTextView) findViewById(im.yixin.qiye.R.id.piro_high);

        mPriorityNone.setOnClickListener(this);
        mPriorityLow.setOnClickListener(this);
        mPriorityMid.setOnClickListener(this);
        mPriorityHigh.setOnClickListener(this);

        // Starts with no priority selected.
        setSelection(0);
    }

    public void setSelection(int selection) {
        // Each option is checked only when its number matches, so a value from 0 to 3 checks
        // exactly one. Any other value unchecks all four but is still stored and returned by
        // getSelection.
        mPriorityNone.setChecked(selection == 0);
        mPriorityLow.setChecked(selection == 1);
        mPriorityMid.setChecked(selection == 2);
        mPriorityHigh.setChecked(selection == 3);

        mSelection = selection;
    }

    @Override
    public void onClick(View v) {
        // A click from a view with none of the four ids falls back to 0.
        int selection = 0;
        switch (v.getId()) {
            case im.yixin.qiye.R.id.piro_no:
                selection = 0;
                break;
            case im.yixin.qiye.R.id.piro_low:
                selection = 1;
                break;
            case im.yixin.qiye.R.id.piro_mid:
                selection = 2;
                break;
            case im.yixin.qiye.R.id.piro_high:
                selection = 3;
                break;
        }
        setSelection(selection);
    }
}
