/*
 * Builds a wheel of 366 day labels that starts at midnight of today or of the selected day,
 * whichever is earlier, and maps a wheel index back to a date. setupDays and applyDay are static
 * so that YXCanlendarPicker can reuse them for its day wheel. init keeps the first day returned by
 * setupDays and writes each new index into the caller's Calendar.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One wheel of days, from today (or the given date, if earlier) a year ahead. Turning it sets
 * the day of the given Calendar in place; the time of day stays.
 */
public class SingleWheelDatePicker extends LinearLayout {

    /** Implemented by the owner of the picker, which reads the changed Calendar itself. */
    public interface DateChangeListener {
    }

    static final int DAYS = 366;

    private final NumberPicker wheel;

    private final TextView hintView;

    /**
     * Midnight of index 0, set by init; applyDay adds the wheel index to it.
     */
    private Calendar first;

    public SingleWheelDatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setVisibility(GONE);
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Days from the first day of the wheel, and the labels shown for them. */
    static Calendar setupDays(NumberPicker wheel, Calendar selected) {
        Calendar first = Calendar.getInstance();
        // A selected day in the past becomes index 0, so it can still be shown.
        if (selected.before(first)) {
            first.setTimeInMillis(selected.getTimeInMillis());
        }
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        String[] labels = new String[DAYS];
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 EEE", Locale.CHINA);
        Calendar c = (Calendar) first.clone();
        for (int i = 0; i < DAYS; i++) {
            labels[i] = format.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The old labels are cleared before the range changes, so they are never paired with the
        // new bounds; the 366 new labels then match 0..365.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(DAYS - 1);
        wheel.setDisplayedValues(labels);
        // Whole days are counted by truncation: a selection 10 days and 9 hours after first gives
        // 10. Any result outside 0..365 is clamped to the nearest end.
        long days = (selected.getTimeInMillis() - first.getTimeInMillis()) / (24L * 3600 * 1000);
        wheel.setValue((int) Math.max(0, Math.min(DAYS - 1, days)));
        return first;
    }

    static void applyDay(Calendar target, Calendar first, int index) {
        Calendar c = (Calendar) first.clone();
        c.add(Calendar.DAY_OF_MONTH, index);
        // Only year, month and day are written, so the hour and minute of target stay as they
        // were; index 40 counted from January 1 gives February 10.
        target.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    public void init(final Calendar selectedDate, String hint, DateChangeListener listener) {
        if (!TextUtils.isEmpty(hint)) {
            hintView.setText(hint);
            hintView.setVisibility(VISIBLE);
        }
        first = setupDays(wheel, selectedDate);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reads the field first, which was set just above, and changes selectedDate in
                // place.
                applyDay(selectedDate, first, newVal);
            }
        });
    }
}
