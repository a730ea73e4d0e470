/*
 * Shows a dialog that hosts a YXTimePicker for an hour and a minute. The constructor stores the
 * starting values. onCreate writes them into the picker's fields, refreshes it, and registers this
 * dialog so that onTimeChanged keeps hour and minute current. The positive button reports those
 * values and falls through to dismiss, and the negative button only dismisses.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.qiye.R;
import im.yixin.qiye.common.util.ScreenUtil;

public final class TimePickerDialog extends BaseDatePickerDialog implements View.OnClickListener, YXTimePicker.TimeChangedListener {
    private Context       context;
    private String        title;

    private int           hour;
    private int           minute;
    private TimeSelectListener listener;

    private TextView      titleView;
    private YXTimePicker timePicker;

    private Button        positiveButton;
    private Button        negativeButton;

    public interface TimeSelectListener {

        void onSelectTimeDone(int hour, int minute);
    }


    public TimePickerDialog(Context context, String title, int hour, int minute, TimeSelectListener l) {
        // Below API 11 the dtp_date_picker_dialog style is used; otherwise 0 is passed instead of
        // a style resource.
        super(context, (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? R.style.dtp_date_picker_dialog
                : 0);
        this.context = context;
        this.title = title;
        this.hour = hour;
        this.minute = minute;
        this.listener = l;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.easy_alert_dialog_for_datepicker);

        LinearLayout root = (LinearLayout) findViewById(R.id.easy_edit_dialog_root);
        if (root != null) {
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            lp.width = ScreenUtil.getScaledShortSide();
            root.setLayoutParams(lp);
        }
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        titleView.setText(title);

        RelativeLayout area = (RelativeLayout) findViewById(R.id.datepicker_area);
        timePicker = new YXTimePicker(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        area.addView(timePicker, lp);
        // The picker's fields are set directly, so refresh must follow for the wheels to show
        // them.
        timePicker.hour = hour;
        timePicker.minute = minute;
        timePicker.refresh();
        // Registered after refresh; from here on, picker changes overwrite hour and minute.
        timePicker.onTimeChangedListener = this;

        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(this);

    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.easy_dialog_positive_btn:
                // Not null-checked, so the constructor needs a non-null listener; if the wheels
                // were never moved, the constructor's values are reported.
                listener.onSelectTimeDone(hour, minute);
                // falls through: the dialog closes after a selection too
            case R.id.easy_dialog_negative_btn:
                dismiss();
                break;

        }
    }

    @Override
    protected final boolean isCancelableOnOutside() {
        return true;
    }

    @Override
    public final void onTimeChanged(int hour, int minute) {
        // For example, if the picker reports 14 and 30, a later positive press reports (14, 30).
        this.hour = hour;
        this.minute = minute;

    }
}
