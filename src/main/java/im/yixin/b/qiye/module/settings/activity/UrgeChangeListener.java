/*
 * Writes each change of the urgent-message switch to FNPreferences.URGE straight away, so
 * CommonActivity shows the saved state the next time it opens.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.view.View;

import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;

final class UrgeChangeListener implements SwitchButton.OnChangedListener{

    final CommonActivity commonActivity;
    UrgeChangeListener(CommonActivity commonActivity){
        this.commonActivity = commonActivity;
    }

    @Override
    public void OnChanged(View v, boolean checkState) {

        FNPreferences.URGE.put(checkState);
    }
}
