/*
 * Requests one runtime permission and reports the outcome to the caller as an activity result.
 * start launches it with request code 107, puts the permission name in an extra and turns off
 * transition animations, which finish also does. onCreate either asks the system or, when the
 * permission is already granted or the device runs below API 23, finishes at once with RESULT_OK.
 * onRequestPermissionsResult sets RESULT_OK only on a grant. After a denial the activity finishes
 * with no result set, and for camera, contacts or storage it first shows a dialog when
 * shouldShowRequestPermissionRationale is false.
 */
package im.yixin.qiye.common.permision;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.qiye.R;

/**
 * 运行时权限请求
 */
public class PermisionActivity extends TActionBarActivity {

    public static void start(Activity activity, String permission) {
        Intent intent = new Intent(activity, PermisionActivity.class);
        // The extra key is spelled permison here and in onCreate; the two must stay the same.
        intent.putExtra("permison", permission);
        activity.startActivityForResult(intent, 107);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String permission = getIntent().getStringExtra("permison");
        boolean isRequest=false;
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
            // Below API 23 isRequest stays false, so the activity returns RESULT_OK at once.
            if (ContextCompat.checkSelfPermission(PermisionActivity.this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PermisionActivity.this,
                        new String[]{permission},
                        0);
                isRequest=true;
            }
        }

        if(!isRequest){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from an interrupted request, finishes without a result, so the
        // caller sees RESULT_CANCELED.
        if (grantResults.length == 0) {
            finish();
            return;
        }
        if (grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Only the first entry is checked because start requests a single permission; any
            // permission not listed finishes without a dialog.
            switch (permissions[0]) {
                case Manifest.permission.CAMERA:
                    showPermissionDialog(permissions[0], getString(R.string.can_not_use_camera), getString(R.string.camera_tip));
                    break;
                case Manifest.permission.READ_CONTACTS:
                    showPermissionDialog(permissions[0], getString(R.string.can_not_use_contact), getString(R.string.contact_tip));
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    showPermissionDialog(permissions[0], getString(R.string.can_not_use_sd), getString(R.string.sd_tip));
                    break;
                default:
                    finish();
                    break;
            }

        }

    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    private void showPermissionDialog(String permission, String title, String content) {
        // The dialog appears only when no rationale would be shown; otherwise the activity just
        // finishes. Neither path sets a result.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(PermisionActivity.this, permission)) {
            MessageDialogs.showMessageDialog(PermisionActivity.this, title, content,
                    "知道了", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }


}
