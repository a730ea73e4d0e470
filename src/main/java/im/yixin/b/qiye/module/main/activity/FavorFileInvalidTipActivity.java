/*
 * Shows one dialog through MessageDialogs the first time the window gains focus, and finishes the
 * activity when the dialog's click listener fires.
 */
package im.yixin.b.qiye.module.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;

public class FavorFileInvalidTipActivity extends Activity {

    /**
     * Set before the dialog is shown, so any later focus gain does not open a second dialog.
     */
    private boolean tipShown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !tipShown) {
            tipShown = true;
            MessageDialogs.showForwardFailedDialog(FavorFileInvalidTipActivity.this, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavorFileInvalidTipActivity.this.finish();
                }
            });
        }
    }
}
