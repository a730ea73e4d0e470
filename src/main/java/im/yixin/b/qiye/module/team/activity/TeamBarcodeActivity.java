/*
 * Shows a team's QR code and offers to save it and, for admins, to reset it. onCreate reads the
 * Team and the admin flag from the intent, builds the action-bar menu dialog and calls loadQrCode.
 * The HTTP result arrives later in onReceiveRemote, where a successful code URL is encoded into a
 * 150 dp bitmap. Saving checks the storage permission on Android M and later and, once granted,
 * renders the whole barcode layout to a PNG in the pictures directory. A successful reset calls
 * loadQrCode again, so the new code replaces the old one.
 */
package im.yixin.b.qiye.module.team.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.GetQRCodeResInfo;
import im.yixin.b.qiye.network.http.trans.GetQRCodeTrans;
import im.yixin.b.qiye.network.http.trans.ResetQRTrans;
import im.yixin.qiye.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class TeamBarcodeActivity extends TActionBarActivity implements
		View.OnClickListener {
	Team team;
	private ListDialog menuDialog;

	/**
	 * Read from the intent; the reset item is added to the menu only when this is true.
	 */
	private boolean isAdmin;

	private ImageView barcodeImage;

	private TextView teamNameText;

	private Bitmap barcodeBitmap;

	private RelativeLayout barcodeLayout;

	private TextView barcodeTip;

	public static void start(Context context, Team team, boolean isAdmin) {
		Intent intent = new Intent(context, TeamBarcodeActivity.class);
		intent.putExtra("EXTRA_DATA", team);
		intent.putExtra("EXTRA_IS_ADMIN", isAdmin);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_barcode);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_394052)));

		team = (Team) getIntent().getSerializableExtra("EXTRA_DATA");
		isAdmin = getIntent().getBooleanExtra("EXTRA_IS_ADMIN", false);

		teamNameText = (TextView) findView(R.id.team_name);
		barcodeImage = (ImageView) findView(R.id.iv_barcode);
		teamNameText.setText(TeamNameHelper.buildTeamName(team));
		barcodeLayout = (RelativeLayout) findView(R.id.barcode_layout);
		barcodeTip = (TextView) findView(R.id.tv_barcode);

		View menuButton = ActionBarHelper.addCustomActionBarView(this,
				R.layout
						.action_right_img_button, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuButton.setOnClickListener(this);

		menuDialog = new ListDialog(this);
		menuDialog.addItem(R.string.team_save_in_phone, new ListDialog
				.ItemClickCallback() {
			@Override
			public void onClick() {
				// Before Android M, permissions are granted at install time, so the check is
				// skipped there. On later versions a missing grant triggers a request with request
				// code 1, and the save resumes in onRequestPermissionsResult.
				if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)
						&& ContextCompat.checkSelfPermission(TeamBarcodeActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(TeamBarcodeActivity.this, new
							String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
					return;
				}
				saveBarcode();

			}
		});

		if (isAdmin) {
			menuDialog.addItem(R.string.team_reset_barcode, new ListDialog.ItemClickCallback() {
				@Override
				public void onClick() {
					MessageDialogs.showConfirmDialog(TeamBarcodeActivity.this, null,
							getString(R.string.team_reset_code_tip), true, new MessageDialogs
									.ConfirmCallback() {
						@Override
						public void doOkAction() {
							// Only the reset request is sent here; its ResetQRTrans result is
							// handled in onReceiveRemote.
							FNHttpClient.resetQRCode(team.getId());
						}

						@Override
						public void doCancelAction() {

						}
					}).show();
				}
			});
		}

		loadQrCode();
	}

	private void loadQrCode() {
		// Only sends the request; the image is set when the GetQRCodeTrans result is handled in
		// onReceiveRemote.
		FNHttpClient.getQRCode(team.getId());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
			grantResults) {
		// requestCode is not checked, so any result whose first entry is granted starts a save,
		// and an empty result array counts as denied.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (granted) {
			saveBarcode();
		} else {
			String title = getString(R.string.can_not_use_sd);
			String message = getString(R.string.sd_tip);
			// The explanatory dialog appears only when the system reports that no rationale should
			// be shown, such as after the user chose not to be asked again; otherwise a denial is
			// silent.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
					.WRITE_EXTERNAL_STORAGE)) {
				MessageDialogs.showMessageDialog(this, title, message, "知道了", false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onReceiveRemote(Remote remote) {
		switch (remote.action) {
			case 2021:
				barcodeTip.setVisibility(View.GONE);
				GetQRCodeTrans codeTrans = (GetQRCodeTrans) remote.getObject();
				// HttpResHintUtils shows its hint for every result before success is checked.
				HttpResHintUtils.showHint(this, codeTrans);
				if (codeTrans.isSuccess()) {
					GetQRCodeResInfo resInfo = (GetQRCodeResInfo) codeTrans.getResData();
					// The URL string is encoded locally, and the side length is converted from 150
					// dp to pixels for this screen.
					barcodeBitmap = QRCodeEncoder.syncEncodeQRCode(resInfo.getCodeUrl(), ScreenUtil.dpToPx(150.0F));
					barcodeImage.setImageBitmap(barcodeBitmap);
					barcodeTip.setVisibility(View.GONE);
				} else {
					// On failure the placeholder image, a red tip and a toast are shown in place
					// of the code.
					barcodeImage.setImageResource(R.drawable.barcode_failed);
					barcodeTip.setText("二维码加载失败");
					barcodeTip.setVisibility(View.VISIBLE);
					barcodeTip.setTextColor(getResources().getColor(R.color.color_ff5151));
					ToastUtil.showToast(this, "获取二维码失败");
				}
				break;
			case 2022:
				ResetQRTrans resetQRTrans = (ResetQRTrans) remote.getObject();
				HttpResHintUtils.showHint(this, resetQRTrans);
				if (resetQRTrans.isSuccess()) {
					ToastUtil.showToast(this, getString(R.string.team_reset_code_success));
					// After a successful reset the code is fetched again; a failed reset leaves
					// the old image in place.
					loadQrCode();
				}
				break;
			case 10005:
				// The name is rebuilt from the Team object received in the intent.
				teamNameText.setText(TeamNameHelper.buildTeamName(team));
		}
	}

	@Override
	public void onClick(View v) {
		if (menuDialog != null) {
			menuDialog.show();
		}
	}

	final void saveBarcode() {
		// An empty pictures path aborts with the failure toast before anything is captured.
		String path = StorageUtils.getPicturesPath(false);
		if (TextUtils.isEmpty(path)) {
			ToastUtil.showToast(TeamBarcodeActivity.this, getString(R.string.team_code_save_fail));
			return;
		}
		// A random UUID keeps each save from overwriting an earlier one, giving names of the form
		// qr_code_<uuid>.png.
		String name = "qr_code_" + UUID.randomUUID() + ".png";
		// The whole barcode layout is captured rather than barcodeBitmap, so the saved image holds
		// everything drawn inside barcodeLayout, not only the code.
		Bitmap bitmap = captureView(barcodeLayout);
		if (bitmap == null) {
			ToastUtil.showToast(TeamBarcodeActivity.this, getString(R.string.team_code_save_fail));
			return;
		}
		File file = FileCopier.getFile(path + "/" + name);
		BufferedOutputStream outputStream = null;
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream
					(file));

			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			ToastUtil.showToast(TeamBarcodeActivity.this, String.format("二维码已保存到%s文件夹", path));
			// The media scanner broadcast makes the new file visible to gallery apps without
			// waiting for a rescan.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.parse("file://" + file.getAbsolutePath())));
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure after the stream opened, the stream is closed quietly and the failure
			// toast is shown instead of the success toast.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ignored) {
				}
			}
			ToastUtil.showToast(TeamBarcodeActivity.this, getString(R.string.team_code_save_fail));
		}
	}

	private static Bitmap captureView(View view) {
		Bitmap bitmap = null;
		try {
			// The drawing cache is built, copied with createBitmap, then disabled in finally; the
			// copy is needed because disabling the cache discards its bitmap. Any exception leaves
			// the result null, which saveBarcode treats as a failure.
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = Bitmap.createBitmap(view.getDrawingCache());
		} catch (Exception e) {

		} finally {
			view.setDrawingCacheEnabled(false);
		}
		return bitmap;
	}
}
