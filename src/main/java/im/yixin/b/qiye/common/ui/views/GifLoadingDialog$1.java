package im.yixin.b.qiye.common.ui.views;

import im.yixin.qiye.R;

public final class GifLoadingDialog$1 implements Runnable {
	final GifLoadingDialog dialog;

	public GifLoadingDialog$1(GifLoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		// Resets to the sending animation, dismisses if showing, then finishes the activity even
		// if the dialog was already gone.
		dialog.gifView.stop();
		dialog.gifView.setGifResource(R.raw.anim_sending);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog.activity.finish();
	}
}
