/*
 * Shows a dialog that hosts a YXDatePicker for a year, month and day, with an optional lower
 * bound, an upper bound and a year-wheel visibility flag. onCreate copies these settings into the
 * picker, adds it, and initialises it from selectedDate. It then registers this dialog for
 * changes, which onDateChanged writes back into selectedDate. The positive button therefore
 * reports the latest date and falls through to dismiss, and the negative button only dismisses.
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

import java.util.Calendar;

public final class DatePickerDialog extends BaseDatePickerDialog implements View.OnClickListener,
		YXDatePicker.DateChangedListener {
	private Context context;
	private String title;

	private Calendar selectedDate;
	private DatePickerListener listener;

	private TextView titleView;
	private YXDatePicker datePicker;

	private Button positiveButton;
	private Button negativeButton;

	public interface DatePickerListener {
		void onDateSelected(Calendar calendar);
	}

	private boolean yearVisible = true;
	/**
	 * A value of -1 means no minimum, and onCreate skips setMinDate in that case; maxDate is
	 * always passed, and by default it is Long.MAX_VALUE.
	 */
	private long minDate = -1;
	private long maxDate = Long.MAX_VALUE;

	public DatePickerDialog(Context context, String title, Calendar date, DatePickerListener l) {
		// Below API 11 (Honeycomb) the dtp_date_picker_dialog style is used; otherwise the shared
		// dtp_sdk_share_dialog style is used.
		super(context, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? R.style.dtp_date_picker_dialog
				: R.style.dtp_sdk_share_dialog);
		this.context = context;
		this.title = title;
		// Stored by reference, and onDateChanged mutates it in place, so the caller's Calendar
		// object changes too.
		this.selectedDate = date;
		this.yearVisible = true;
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
			lp.width = ScreenUtil.getScaledShortSide ();
			root.setLayoutParams(lp);
		}
		titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
		titleView.setText(title);

		RelativeLayout area = (RelativeLayout) findViewById(R.id.datepicker_area);
		datePicker = new YXDatePicker(context);
		datePicker.yearVisible = yearVisible;
		// yearView may be null, in which case the flag is only stored on the picker.
		if (datePicker.yearView != null) {
			datePicker.yearView.setVisibility(datePicker.yearVisible ? View.VISIBLE : View.GONE);
		}
		if(minDate!= -1){
			datePicker.setMinDate(minDate);
		}
		datePicker.setMaxDate(maxDate);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		area.addView(datePicker, lp);
		// selectedDate must be non-null here; Calendar.MONTH is zero-based, so March goes in as 2.
		datePicker.init(selectedDate.get(Calendar.YEAR),
				selectedDate.get(Calendar.MONTH),
				selectedDate.get(Calendar.DAY_OF_MONTH));
		datePicker.refresh();
		// Attached last; from here on, picker changes are written into selectedDate.
		datePicker.onDateChangedListener = this;

		positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
		positiveButton.setOnClickListener(this);
		negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.easy_dialog_positive_btn:
			// Not null-checked, so a non-null listener must have been given to the constructor.
			listener.onDateSelected(selectedDate);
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
	public final void onDateChanged(int year, int month, int day) {
		// Calendar.set(year, month, day) leaves the time-of-day fields as they were; month stays
		// zero-based, as the picker supplies it.
		selectedDate.set(year, month, day);
	}
}
