/*
 * Shows two wheels, hour 0..23 and minute 0..59, and keeps the chosen values in the public hour
 * and minute fields. A turn of either wheel copies both wheels into the fields and then notifies
 * the listener. Callers write the fields and call refresh to push them to the wheels. The other
 * pickers reuse the static wheel factory.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Two wheels for the hour (0-23) and the minute (0-59).
 */
public class YXTimePicker extends LinearLayout {

    public interface TimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }

    public int hour;

    public int minute;

    public TimeChangedListener onTimeChangedListener;

    private final NumberPicker hourView;

    private final NumberPicker minuteView;

    public YXTimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourView = wheel(context, 23);
        minuteView = wheel(context, 59);
        NumberPicker.OnValueChangeListener l = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Both wheels are read whichever one moved, so the listener gets a matching hour
                // and minute.
                hour = hourView.getValue();
                minute = minuteView.getValue();
                if (onTimeChangedListener != null) {
                    onTimeChangedListener.onTimeChanged(hour, minute);
                }
            }
        };
        hourView.setOnValueChangedListener(l);
        minuteView.setOnValueChangedListener(l);
        addView(hourView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(minuteView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    static NumberPicker wheel(Context context, int max) {
        NumberPicker p = new NumberPicker(context);
        p.setMinValue(0);
        p.setMaxValue(max);
        // Blocks focus to the wheel's inner text field, so a value is chosen by scrolling and
        // cannot be typed.
        p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        p.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 7 shows as 07.
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        return p;
    }

    /** Shows hour and minute on the wheels. */
    public void refresh() {
        hourView.setValue(hour);
        minuteView.setValue(minute);
    }
}
