/*
 * Tap counter on the About icon that shows the channel and a fixed build-time string in a toast.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.view.View;

import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;

final class VersionEasterEggListener implements View.OnClickListener{
    final AboutActivity aboutActivity;

    VersionEasterEggListener(AboutActivity aboutActivity) {
        this.aboutActivity = aboutActivity;
    }


    @Override
    public void onClick(View v) {
        // The count rises from 0 to 5 over five taps, so the toast appears on the sixth tap and
        // the count resets. The cycle then repeats every six taps.
        if (aboutActivity.versionClickCount == 5) {
            StringBuilder sb = new StringBuilder();

            sb.append("channel=").append(UserSession.getChannel()).append("\n");
            sb.append("buildTime=").append("20190516 20:23");
            ToastUtil.showToast(aboutActivity, sb.toString());

            aboutActivity.versionClickCount = 0;
        } else {
            aboutActivity.versionClickCount++;
        }

    }
}
