/*
 * Click handler that opens the permission screen to request the read-contacts permission, then
 * closes the dialog that offered it.
 */
package im.yixin.qiye.module.selector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import im.yixin.qiye.common.permision.PermisionActivity;

public final class ReadContactsClickListener implements View.OnClickListener {

    final Activity activity;

    final Dialog dialog;

    public ReadContactsClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The permission screen starts from the activity held at construction, before the dialog
        // is dismissed.
        PermisionActivity.start(activity, Manifest.permission.READ_CONTACTS);
        dialog.dismiss();
    }
}
