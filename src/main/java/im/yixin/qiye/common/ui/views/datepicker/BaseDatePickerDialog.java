package im.yixin.qiye.common.ui.views.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the date and time picker dialogs; each says whether a touch outside closes it.
 */
public abstract class BaseDatePickerDialog extends Dialog {

    public BaseDatePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(isCancelableOnOutside());
    }

    protected abstract boolean isCancelableOnOutside();
}
