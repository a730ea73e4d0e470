/*
 * Keeps one current date held between a minimum and a maximum, and mirrors it on year, month and
 * day wheels. init and the wheel listener both go through setCurrent, which limits the day to the
 * month's length and the date to the range. refresh then rebuilds each wheel's range from the
 * bounds and shows the current values. The wheels therefore show an init, setMinDate or setMaxDate
 * only after refresh is called. The listener reports the month 0-based.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Wheels for year, month (0-based, as Calendar) and day, kept within a minimum and maximum date.
 */
public class YXDatePicker extends LinearLayout {

    public interface DateChangedListener {
        void onDateChanged(int year, int month, int day);
    }

    /**
     * Applied to the year wheel only when refresh runs.
     */
    public boolean yearVisible = true;

    public View yearView;

    public DateChangedListener onDateChangedListener;

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;

    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private final Calendar current = Calendar.getInstance();

    public YXDatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Default range; these fields keep the time of day from getInstance, and the before and
        // after checks in setCurrent include it.
        min.set(1900, Calendar.JANUARY, 1);
        max.set(2100, Calendar.DECEMBER, 31);
        // The year and day ranges given here are placeholders that refresh replaces.
        year = YXTimePicker.wheel(context, 0);
        month = YXTimePicker.wheel(context, 11);
        day = YXTimePicker.wheel(context, 0);
        month.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // The 0-based month value is shown 1-based, so 0 shows as 1.
                return String.valueOf(value + 1);
            }
        });
        // Removes the two-digit formatter that wheel installed, so years and days show as plain
        // numbers.
        year.setFormatter(null);
        day.setFormatter(null);
        NumberPicker.OnValueChangeListener l = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A day past the end of the new month is pulled back: March 31 turned to February
                // of a non-leap year gives 28.
                int d = Math.min(day.getValue(), daysIn(year.getValue(), month.getValue()));
                setCurrent(year.getValue(), month.getValue(), d);
                refresh();
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChanged(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
                            current.get(Calendar.DAY_OF_MONTH));
                }
            }
        };
        year.setOnValueChangedListener(l);
        month.setOnValueChangedListener(l);
        day.setOnValueChangedListener(l);
        yearView = year;
        addView(year, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(month, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setMinDate(long time) {
        min.setTimeInMillis(time);
    }

    public void setMaxDate(long time) {
        // Long.MAX_VALUE restores the default end of the range instead of being stored.
        if (time == Long.MAX_VALUE) {
            max.set(2100, Calendar.DECEMBER, 31);
        } else {
            max.setTimeInMillis(time);
        }
    }

    public void init(int y, int m, int d) {
        setCurrent(y, m, d);
    }

    private void setCurrent(int y, int m, int d) {
        // Setting day 1 first keeps an oversize day from rolling into the next month: (2024, 1,
        // 31) becomes February 29.
        current.set(y, m, 1);
        current.set(Calendar.DAY_OF_MONTH, Math.min(d, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (current.before(min)) {
            // A date outside the range is replaced by the bound itself, including the bound's time
            // of day.
            current.setTimeInMillis(min.getTimeInMillis());
        } else if (current.after(max)) {
            current.setTimeInMillis(max.getTimeInMillis());
        }
    }

    private static int daysIn(int y, int m) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Shows the current date; the wheels offer only dates between the minimum and maximum. */
    public void refresh() {
        int y = current.get(Calendar.YEAR);
        int m = current.get(Calendar.MONTH);
        year.setMinValue(min.get(Calendar.YEAR));
        year.setMaxValue(max.get(Calendar.YEAR));
        year.setValue(y);
        // The month range is narrowed only in the minimum's year and in the maximum's year; every
        // other year offers all 12 months.
        month.setMinValue(y == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) : 0);
        month.setMaxValue(y == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) : 11);
        month.setValue(m);
        boolean minMonth = y == min.get(Calendar.YEAR) && m == min.get(Calendar.MONTH);
        boolean maxMonth = y == max.get(Calendar.YEAR) && m == max.get(Calendar.MONTH);
        // The day range is narrowed only in the month that holds the bound.
        day.setMinValue(minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1);
        day.setMaxValue(maxMonth ? max.get(Calendar.DAY_OF_MONTH) : daysIn(y, m));
        day.setValue(current.get(Calendar.DAY_OF_MONTH));
        year.setVisibility(yearVisible ? VISIBLE : GONE);
    }
}
