/*
 * Opens the image album from the plus menu, checking the storage read permission first on Android
 * M and later. MediaAction.onClick builds the picker options and stores them in pendingRequestCode
 * and pendingOptions, then calls openPicker here. When the permission is missing, a runtime
 * request goes out and nothing opens yet. handlePermissionResult later opens the album with those
 * stored values, or shows a dialog explaining the denial.
 */
package im.yixin.b.qiye.module.session.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import im.yixin.b.qiye.common.media.picker.ImagePicker;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.qiye.R;

/**
 * Plus菜单项：[相册]
 */
public final class AlbumAction extends MediaAction {

    public AlbumAction() {
        super(R.drawable.action_input_add_ablum, R.string.picker_image_folder);
    }

    @Override
    protected final void openPicker(Context context, int requestCode, ImagePicker.ImagePickerOptions options) {
        // 判断是否有读文件权限
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
            int permission = ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_DENIED) {
                // A runtime request needs an Activity; with any other Context no request is made
                // and the picker stays closed.
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            2);
                }
            } else {
                ImagePicker.openAlbum(session.activity, requestCode, options);
            }
        } else {
            ImagePicker.openAlbum(session.activity, requestCode, options);
        }
    }

    public final void handlePermissionResult(int[] grantResults) {
        // An empty grantResults array, which Android delivers when the request is interrupted,
        // counts as a denial and shows the explanatory dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePicker.openAlbum(session.activity, pendingRequestCode, pendingOptions);
        } else {
            MessageDialogs.showDialogFromResIds(session.activity, R.string.permission_dialog_title,
                    R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
        }
    }
}
