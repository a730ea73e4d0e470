/*
 * Click handler for a dialog's negative button: it closes the dialog, then reports the cancel to
 * the confirm callback it was built with.
 */
package im.yixin.qiye.module.selector;

import android.view.View;

import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;

final class CancelClickListener implements View.OnClickListener {

    final BaseAlertDialog dialog;

    final MessageDialogs.ConfirmCallback callback;

    CancelClickListener(BaseAlertDialog dialog, MessageDialogs.ConfirmCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Dismissal runs first, so the dialog is already closed when doCancelAction runs.
        this.dialog.dismiss();
        this.callback.doCancelAction();
    }
}
