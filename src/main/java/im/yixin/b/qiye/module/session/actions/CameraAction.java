/*
 * Opens the camera from the plus menu after the call-state guard and a camera permission check.
 * MediaAction.onClick stores the request code and options before calling openPicker. When the
 * permission has to be requested, handlePermissionResult can then open the camera with those same
 * values, or explain the denial in a dialog.
 */
package im.yixin.b.qiye.module.session.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import im.yixin.b.qiye.common.media.picker.ImagePicker;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.qiye.R;

/**
 * Plus菜单项：[拍照]
 */
public final class CameraAction extends MediaAction {

    public CameraAction() {
        super(R.drawable.action_input_add_camera, R.string.input_panel_take);
    }

    @Override
    protected final void openPicker(Context context, int requestCode, ImagePicker.ImagePickerOptions options) {
        // The guard runs before any permission check, so a blocked call state never triggers a
        // camera prompt.
        if (!CallStateGuard.canStartCall(true)) {
            return;
        }

        // 判断是否有相机权限
        int permission = ActivityCompat
                .checkSelfPermission(context, Manifest.permission.CAMERA);
        if (permission == PackageManager.PERMISSION_DENIED) {
            // Without an Activity no request can be made, so nothing happens.
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.CAMERA},
                        3);
            }
        } else {
            ImagePicker.openCamera(session.activity, requestCode, options);
        }
    }

    public final void handlePermissionResult(int[] grantResults) {
        // An empty results array counts as a denial and shows the explanatory dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePicker.openCamera(session.activity, pendingRequestCode, pendingOptions);
        } else {
            MessageDialogs.showDialogFromResIds(session.activity, R.string.permission_dialog_title,
                    R.string.open_camera_permission, R.string.login_kickout_ok, true, null);
        }
    }
}
