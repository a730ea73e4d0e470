/*
 * Click handler for a dialog's positive button: it closes the dialog, then calls the callback's OK
 * action.
 */
package im.yixin.qiye.module.selector;

import android.view.View;

import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;

final class OkClickListener implements View.OnClickListener {

    final BaseAlertDialog dialog;

    final MessageDialogs.ConfirmCallback callback;

    OkClickListener(BaseAlertDialog dialog, MessageDialogs.ConfirmCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs first, so a callback that finishes the activity does not leave this dialog
        // showing.
        this.dialog.dismiss();
        this.callback.doOkAction();
    }
}
