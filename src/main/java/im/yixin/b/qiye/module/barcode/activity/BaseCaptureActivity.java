/*
 * Runs a camera QR scanner screen that subclasses turn into concrete flows by overriding
 * handleScanResult, the single point where every decoded text arrives. Camera permission is
 * requested at creation. The camera is started both when that grant comes back and on every
 * onStart, and it is stopped in onStop. A gallery button is a second source: it asks for storage
 * permission, then opens the system image picker, resolves the chosen picture's file path through
 * the media store and has QrCodeDecoder decode it while loadingDialog is shown. Request codes 3
 * (camera), 2 (storage) and 16 (picker) match each request to its result.
 */
package im.yixin.b.qiye.module.barcode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.barcode.QrCodeDecoder;
import im.yixin.b.qiye.module.barcode.ScanResultHandler;
import im.yixin.qiye.R;

public class BaseCaptureActivity extends TActionBarActivity implements View.OnClickListener, QRCodeView.Delegate {

    /**
     * Bound from the layout in onCreate; every lifecycle method below calls it without a null
     * check, so it must be set before onStart runs.
     */
    private ZXingView zxingView;
    /**
     * Shown only while a gallery picture is being decoded; onDestroy dismisses it and sets it to
     * null.
     */
    ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping while the user holds the camera on a code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.barcode_capture_layout);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.capture_btn_normal_292929)));

        zxingView = (ZXingView) findViewById(R.id.zxingview);
        zxingView.setDelegate(this);

        findViewById(R.id.qr_from_local_btn).setOnClickListener(this);
        // The local-picture button is visible unless the caller passes EXTRA_CAPTURE_LOCAL as
        // false; a missing extra counts as true.
        findViewById(R.id.qr_from_local_btn).setVisibility(getIntent().getBooleanExtra("EXTRA_CAPTURE_LOCAL", true) ? View.VISIBLE : View.GONE);
        // Request code 3 is the one matched in onRequestPermissionsResult to start the camera.
        PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 3);//请求敏感权限
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant array can come back empty when a request is interrupted; returning here avoids
        // reading index 0 of an empty array.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 3) {
            // Only the first entry is checked, because each request made here asks for a single
            // permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                zxingView.startCamera();
                zxingView.startSpotDelay(300);
            } else {
                //用户拒绝权限，并且被用户设置不在询问
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    MessageDialogs.showMessageDialog(this, getString(R.string.can_not_use_camera), getString(R.string.camera_tip),
                            null, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        } else if (requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //读取SD权限被允许
                openGallery();
            } else {
                //读取SD权限被别拒绝，用户并设置不再询问
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    MessageDialogs.showMessageDialog(this, getString(R.string.can_not_use_sd), getString(R.string.sd_tip),
                            null, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the preview comes back after the gallery picker or a trip to
        // the background, matching the stop in onStop.
        zxingView.startCamera();
        zxingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Stopped before super so the camera is released whenever the screen is hidden, for
        // example while the image picker is on top.
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        zxingView.onDestroy();
        super.onDestroy();
    }

    /**
     * Hook for subclasses; the base does nothing, so decoded results are dropped unless it is
     * overridden.
     */
    protected void handleScanResult(String result) {
    }

    /**
     * Vibrates for 200 ms, hands the text on, then startSpot resumes scanning at once, so a code
     * left in view can be reported again and overrides must tolerate repeats.
     */
    @Override
    public final void onScanQRCodeSuccess(String result) {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        handleScanResult(result);
        zxingView.startSpot();
    }

    @Override
    public final void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The low-light hint is appended at most once and removed by cutting at its first
        // position, which also drops any text after it; e.g. "Align the code" becomes "Align the
        // code" plus the hint when dark, and returns to "Align the code" when bright.
        String tipText = zxingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                zxingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zxingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public final void onScanQRCodeOpenCameraError() {
        ToastUtil.showToast(this, getString(R.string.error_open_camera));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qr_from_local_btn) {
            // If requestPermission returns false the picker opens at once; otherwise the picker
            // waits for the grant under code 2.
            if (!PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2)) {
                openGallery();
            }
        }
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // Picks from external media images, asking only for items on the device; code 16 is the
        // one onActivityResult checks.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 16);//打开相册界面
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data skips decoding but still falls through to
        // ScanResultHandler at the end.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String picPath;
                // Asks the provider for the DATA column to get a filesystem path; if no cursor
                // comes back, the uri's own path is used.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor == null) {
                    picPath = uri.getPath();
                } else {
                    String uriString = uri.toString();
                    if (uriString.contains("content://com.android.providers.media.documents/document/image")) {
                        //取得图片uri路径
                        uriString = Uri.decode(uri.toString());
                        // Document-provider uris carry the media id after the last colon: an
                        // encoded "...document/image%3A42" decodes to "...image:42", giving id
                        // "42", which is looked up by _ID in the media table.
                        String id = uriString.substring(uriString.lastIndexOf(":") + 1);
                        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                                " " + MediaStore.Images.Media._ID + " = ?", new String[]{id}, null);
                        picPath = imageCursor != null && imageCursor.moveToFirst()
                                ? imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : uri.getPath();
                        if (imageCursor != null && !imageCursor.isClosed()) {
                            imageCursor.close();
                        }
                        //关闭cursor
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } else {
                        picPath = cursor.moveToFirst()
                                ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : uri.getPath();
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
                // Anything that is not an image file is ignored without a message or dialog.
                if (FileUtil.isImageFile(picPath)) {
                    loadingDialog = ProgressDialogs.show(getContext(), "", false);
                    // The callback dismisses the dialog only if it is still set and showing, then
                    // routes the text through handleScanResult, the same path as a camera scan.
                    QrCodeDecoder.SingletonHolder.INSTANCE.decode(picPath, (boolean cached, String result) -> {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        handleScanResult(result);
                    });
                }
            }
        }
        // Called for every request code and result, even with null data, so results of activities
        // that subclasses start also reach ScanResultHandler.
        ScanResultHandler.handleActivityResult(getContext(), requestCode, data);//处理扫描结果
    }

    /**
     * Empty in the base; CaptureQRCodeActivity overrides it to forward remote results.
     */
    @Override
    public void onReceiveRemote(Remote r) {

    }
}
