/*
 * Shows a dialog that hosts a YXCanlendarPicker for choosing a date, with its width set to the
 * scaled short side of the screen. The constructor only stores the title, start date, hint and
 * listener, and onCreate builds the views and hands the date, hint and this dialog to the picker.
 * Each date change from the picker goes to the listener's onCalendarChanged. The positive button
 * reports through onSelectDone, and the negative button dismisses.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import java.util.Calendar;

public  class CalendarPickerDialog extends BaseDatePickerDialog implements
        View.OnClickListener, YXCanlendarPicker.DateChangedListener {
    private Context context;
    private String title;

    private Calendar selectedDate;
    /**
     * May be null, so every call through it is guarded.
     */
    protected CalendarPickerListener listener;
    private String hint;

    private TextView titleView;
    private YXCanlendarPicker calendarPicker;

    protected Button positiveButton;
    protected Button negativeButton;
    /**
     * Read only in onCreate, so it must be set before the dialog is first shown; when null the
     * picker keeps its own default options.
     */
    public YXCanlendarPicker.PickerOptions pickerOptions;

    public interface CalendarPickerListener {
        void onSelectDone(CalendarPickerDialog dialog, Calendar selectedDate);
        void onCalendarChanged(CalendarPickerDialog dialog, Calendar selectedDate);
    }

    /**
     * Builds no views; everything visible is created later in onCreate from these stored values.
     */
    public CalendarPickerDialog(Context context, String title, Calendar selectedDate, String hint,
                                CalendarPickerListener l) {
        super(context, R.style.dtp_sdk_share_dialog);
        this.context = context;
        this.title = title;
        this.selectedDate = selectedDate;
        this.listener = l;
        this.hint = hint;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because Android rejects requestFeature once
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background, so only the layout's own drawing shows around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.easy_alert_dialog_for_datepicker);

        LinearLayout root = (LinearLayout) findViewById(R.id.easy_edit_dialog_root);
        // If the root is missing, the width override is skipped and the layout keeps its declared
        // width.
        if (root != null) {
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            lp.width = ScreenUtil.getScaledShortSide();
            root.setLayoutParams(lp);
        }
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        titleView.setText(title);

        RelativeLayout area = (RelativeLayout) findViewById(R.id.datepicker_area);
        calendarPicker = new YXCanlendarPicker(context);
        if (pickerOptions != null){
            calendarPicker.options = pickerOptions;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        area.addView(calendarPicker, lp);
        // The picker is initialised after it is attached, and it receives this dialog as its
        // DateChangedListener, which routes changes to onDateChanged.
        calendarPicker.init(selectedDate, hint, this);
        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.easy_dialog_positive_btn:
                if (listener != null) {
                    // The dialog is not dismissed here; closing after a selection is left to the
                    // listener.
                    listener.onSelectDone(this, selectedDate);
                }
                break;
            case R.id.easy_dialog_negative_btn:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isCancelableOnOutside() {
        return true;
    }

    @Override
    public void onDateChanged(Calendar calendar) {
        if (listener != null) {
            listener.onCalendarChanged(this, calendar);
        }
    }
}
