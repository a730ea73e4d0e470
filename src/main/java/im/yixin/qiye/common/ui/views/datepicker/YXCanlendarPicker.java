/*
 * Lays out a day wheel with weight 2 beside hour and minute wheels of weight 1 each, under an
 * optional hint. init fills the day wheel through SingleWheelDatePicker.setupDays and cuts the
 * minute wheel to steps of the chosen interval. It installs one listener on all three wheels,
 * which rebuilds the whole date and time from their current values and hands the same Calendar to
 * the listener.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Wheels for the day, the hour and the minute (in steps the options give). Turning them sets
 * the given Calendar in place and tells the listener.
 */
public class YXCanlendarPicker extends LinearLayout {

    public enum PickerOptions {
        MINUTE_INTERVAL_1(1),
        MINUTE_INTERVAL_5(5);

        final int interval;

        PickerOptions(int interval) {
            this.interval = interval;
        }
    }

    public interface DateChangedListener {
        void onDateChanged(Calendar calendar);
    }

    /**
     * Read once in init, so it has to be set before init is called.
     */
    public PickerOptions options = PickerOptions.MINUTE_INTERVAL_1;

    private final TextView hintView;
    private final NumberPicker dayView;
    private final NumberPicker hourView;
    private final NumberPicker minuteView;

    public YXCanlendarPicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setVisibility(GONE);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        dayView = new NumberPicker(context);
        dayView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        hourView = YXTimePicker.wheel(context, 23);
        minuteView = YXTimePicker.wheel(context, 59);
        row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        row.addView(hourView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(minuteView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(final Calendar selectedDate, String hint, final DateChangedListener listener) {
        if (!TextUtils.isEmpty(hint)) {
            hintView.setText(hint);
            hintView.setVisibility(VISIBLE);
        }
        final int interval = options.interval;
        final Calendar first = SingleWheelDatePicker.setupDays(dayView, selectedDate);
        // There are 60 / interval labels: interval 1 gives 60 labels, 00 to 59, and interval 5
        // gives 12 labels, 00, 05 and so on up to 55.
        String[] minutes = new String[60 / interval];
        for (int i = 0; i < minutes.length; i++) {
            int m = i * interval;
            minutes[i] = m < 10 ? "0" + m : String.valueOf(m);
        }
        // The range is shrunk before the labels are set so that their count matches it; the
        // displayed values take the place of the two-digit formatter from YXTimePicker.wheel.
        minuteView.setMaxValue(minutes.length - 1);
        minuteView.setDisplayedValues(minutes);
        hourView.setValue(selectedDate.get(Calendar.HOUR_OF_DAY));
        // Rounds down to a step: minute 37 with interval 5 shows index 7, labelled 35, while the
        // Calendar keeps 37 until a wheel turns.
        minuteView.setValue(selectedDate.get(Calendar.MINUTE) / interval);
        NumberPicker.OnValueChangeListener l = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // All three wheels are read whichever one moved, so the day, the stepped minute
                // and the zeroed seconds are always written together.
                SingleWheelDatePicker.applyDay(selectedDate, first, dayView.getValue());
                selectedDate.set(Calendar.HOUR_OF_DAY, hourView.getValue());
                selectedDate.set(Calendar.MINUTE, minuteView.getValue() * interval);
                selectedDate.set(Calendar.SECOND, 0);
                selectedDate.set(Calendar.MILLISECOND, 0);
                if (listener != null) {
                    listener.onDateChanged(selectedDate);
                }
            }
        };
        dayView.setOnValueChangedListener(l);
        hourView.setOnValueChangedListener(l);
        minuteView.setOnValueChangedListener(l);
    }
}
