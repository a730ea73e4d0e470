package im.yixin.qiye.common.ui.views.datepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * A CalendarPickerDialog for one date and time, such as a reminder.
 */
public class SingleDatePickerDialog extends CalendarPickerDialog {

    public SingleDatePickerDialog(Context context, String title, Calendar selectedDate, String hint,
                                  CalendarPickerListener l) {
        super(context, title, selectedDate, hint, l);
    }
}
