/*
 * Click handler for rows of the general settings screen. A tap on the clear-cache row opens an
 * OK/cancel dialog whose OK action is a CleanConfirmListener for the same activity. Clicks from
 * views with any other id are ignored.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.view.View;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.R;

final class ItemClickListener implements View.OnClickListener{
    final CommonActivity commonActivity;
    ItemClickListener(CommonActivity commonActivity){
        this.commonActivity = commonActivity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_setting_common_1) {
            MessageDialogs.showOkCancelDialog(commonActivity,
                    commonActivity.getString(R.string.setting_clean_session_title),
                    commonActivity.getString(R.string.setting_clean_session_msg),
                    commonActivity.getString(R.string.setting_clean_session_ok),
                    commonActivity.getString(R.string.setting_clean_session_cancel),
                    true,
                    new CleanConfirmListener(commonActivity)).show();
        }
    }
}
