/*
 * Confirm callback for the clear-cache dialog. On OK it empties the image, file and SDK storage
 * directories on the calling thread, then reports the freed size; cancel does nothing.
 */
package im.yixin.b.qiye.module.settings.activity;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.R;

final class CleanConfirmListener implements MessageDialogs.ConfirmCallback{
    final CommonActivity activity;
    CleanConfirmListener(CommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doOkAction() {
        // clean
        ProgressDialogs.show(activity, activity.getString(R.string.setting_clean_session_doing), false, null).setCanceledOnTouchOutside(false);
        // 统计缓存目录大小
        String dirSdk = StoragePaths.getSdkDir();

        String dirFile = StoragePaths.getFileDir();
        String dirImage = StoragePaths.getImageDir();

        float size;
        // The three results are summed as a float and treated as bytes by the conversion below.
        size = FileUtil.clearDirectory(dirImage) + FileUtil.clearDirectory(dirFile) + FileUtil.clearDirectory(dirSdk);


        ProgressDialogs.dismiss();

        float bytesPerMb = 1048576f;
        // Below 0.1 MB, about 104858 bytes, only a toast is shown. Otherwise a dialog reports the
        // size with one decimal; for example, 2621440 bytes gives 2.5MB.
        if (size / bytesPerMb < 0.1)
            ToastUtil.showToast(activity, R.string.setting_clean_session_over);
        else {
            String sSize = String.format("%.1f", size / bytesPerMb) + "MB";
            MessageDialogs.showMessageDialog(activity,
                    activity.getString(R.string.setting_clean_title),
                    activity.getString(R.string.setting_clean_msg, sSize),
                    activity.getString(R.string.setting_clean_ok),false,null);
        }
    }

    @Override
    public void doCancelAction() {
        // nothing
    }
}
