/*
 * Shows a full-screen, non-cancellable dialog with a GIF animation and a hint line, hosted by an
 * Activity. The constructor stretches the window to match the parent. onCreate inflates the layout
 * and binds gifView and hintView, so setHintText and showFailure only work once the dialog has
 * been shown. showFailure switches to the failure animation and closes the dialog 1.2 s later.
 * DismissAndFinish resets the animation, closes the dialog and finishes the Activity.
 */
package im.yixin.b.qiye.common.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.gif.GifView;
import im.yixin.qiye.R;

/**
 * 播放gif动画的loading对话框 包涵两个step
 */
public final class GifLoadingDialog extends Dialog {

	Activity activity;

	/** 对话框控件 */
	public GifView gifView;
	public TextView hintView;

	private GifLoadingDialog(Context context) {
		super(context, R.style.easy_dialog_style);
		// The context must be an Activity or this cast throws ClassCastException; DismissAndFinish
		// later finishes it.
		activity = (Activity) context;
		android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
	}

	public GifLoadingDialog(Context context, byte flag) {
		this(context);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anim_dialog_layout);
		setCancelable(false);
		gifView = (GifView) findViewById(R.id.gifview);
		hintView = (TextView) findViewById(R.id.hint);
	}

	public final void setHintText(String text) {
		hintView.setText(text);
	}

	public final void showFailure(String text) {
		hintView.setText(text);
		gifView.stop();
		gifView.setGifResource(R.raw.anim_send_failed);
		gifView.play();
		// Posting through hintView runs the close on the UI thread after 1200 ms, and the
		// isShowing check skips dismiss if the dialog is already closed.
		hintView.postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (GifLoadingDialog.this.isShowing())
					GifLoadingDialog.this.dismiss();
			}
		}, 1200L);
	}

	public static final class DismissAndFinish implements Runnable {
		final GifLoadingDialog dialog;

		public DismissAndFinish(GifLoadingDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public final void run() {
			dialog.gifView.stop();
			dialog.gifView.setGifResource(R.raw.anim_sending);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The Activity is finished whether or not the dialog was still showing.
			dialog.activity.finish();
		}
	}
}
