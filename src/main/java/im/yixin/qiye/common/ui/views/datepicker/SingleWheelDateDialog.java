/*
 * Shows a dialog that wraps a SingleWheelDatePicker, with caller-supplied button labels and a
 * close button. The constructor takes only the texts, and setup must store the date, hint and
 * listener before the dialog is shown, because onCreate passes them to the picker. The positive
 * button reports onSelectDone and the negative button reports onSelectClear, and neither one
 * dismisses the dialog. Only the close button dismisses it. Tapping outside does not cancel it.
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

public final class SingleWheelDateDialog extends BaseDatePickerDialog implements View.OnClickListener, SingleWheelDatePicker.DateChangeListener {
    private Context context;
    private String title;
    private final String positiveText;
    private final String negativeText;
    /**
     * The only constructor sets this to true, so the close button is shown.
     */
    private final boolean showCloseButton;

    private Calendar selectedDate;
    private SelectListener listener;
    private String hint;

    private TextView titleView;
    private SingleWheelDatePicker wheelPicker;
    private Button positiveButton;
    private Button negativeButton;
    private View closeButton;

    public SingleWheelDateDialog(Context context, String title, String positiveText, String negativeText) {
        super(context, R.style.dtp_sdk_share_dialog);
        this.context = context;
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.showCloseButton = true;
    }

    public interface SelectListener {
        void onSelectDone(SingleWheelDateDialog dialog, Calendar selectedDate);

        void onSelectClear(SingleWheelDateDialog dialog);
    }

    /**
     * Must run before the first show; onCreate reads selectedDate and hint when it builds the
     * picker.
     */
    public final void setup(Calendar date, String hint, SelectListener l) {
        this.selectedDate = date;
        this.listener = l;
        this.hint = hint;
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
        wheelPicker = new SingleWheelDatePicker(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        area.addView(wheelPicker, lp);
        // The picker gets the stored date and hint, and this dialog as its DateChangeListener.
        wheelPicker.init(selectedDate, hint, this);

        closeButton = findViewById(R.id.easy_dialog_close_button);
        closeButton.setOnClickListener(this);
        // INVISIBLE rather than GONE, so a hidden close button would still keep its space in the
        // layout.
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.INVISIBLE);

        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.easy_dialog_close_button:
                dismiss();
                break;
            case R.id.easy_dialog_positive_btn:
                // A null listener makes the positive button do nothing, and the dialog stays open
                // in either case.
                if (listener != null) {
                    listener.onSelectDone(this, selectedDate);
                }
                break;
            case R.id.easy_dialog_negative_btn:
                // The negative button means "clear" here, not cancel; the listener decides whether
                // to dismiss.
                if (listener != null) {
                    listener.onSelectClear(this);
                }
                break;
        }
    }

    @Override
    protected final boolean isCancelableOnOutside() {
        // Tapping outside cannot close this dialog, so it closes only through the close button or
        // through dismiss calls made by the listener.
        return false;
    }
}
