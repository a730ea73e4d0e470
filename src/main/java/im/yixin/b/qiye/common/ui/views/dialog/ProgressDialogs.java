/*
 * Keeps one shared ProgressDialog in a static field and shows it. show creates a new dialog when
 * none is stored, or when the stored one belongs to a different context, which is dismissed first.
 * Otherwise the stored dialog is reused, and the showLoading, icon, msg and autoDismiss arguments
 * are not applied. Cancelling the dialog, or calling dismiss while it is showing, clears the
 * field.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import im.yixin.b.qiye.common.log.LogUtil;

public final class ProgressDialogs {

	public static ProgressDialog sCurrentDialog;

	public static ProgressDialog show(Context context, String msg, boolean cancellable) {
		return show(context, true, null, msg, false, cancellable, null);
	}
	
	public static ProgressDialog show(Context context, String msg, boolean cancellable,
			final DialogInterface.OnCancelListener listener) {
		return show(context, true, null, msg, false, cancellable, listener);
	}

	public static ProgressDialog show(Context context, boolean showLoading, Drawable icon, String msg,
			boolean autoDismiss, boolean cancellable, final DialogInterface.OnCancelListener listener) {
		if (sCurrentDialog == null) {
			sCurrentDialog = new ProgressDialog(context, showLoading, icon, msg, autoDismiss);
		} else if (sCurrentDialog.getContext() != context) {
			LogUtil.logTrace("dialog", "there is a leaked window here,orign context: " + sCurrentDialog.getContext()
					+ " now: " + context);

			dismiss();
			sCurrentDialog = new ProgressDialog(context, showLoading, icon, msg, autoDismiss);
		}
		sCurrentDialog.setCancelable(cancellable);
		// Replaced on every call; null leaves no caller listener. A cancelled dialog is released.
		sCurrentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (sCurrentDialog == dialog) {
					sCurrentDialog = null;
				}
				if (listener != null) {
					listener.onCancel(dialog);
				}
			}
		});
		sCurrentDialog.show();
		return sCurrentDialog;
	}

	public static void dismiss() {
		if (sCurrentDialog == null) { return; }
		// A stored dialog that is not showing is kept and reused by the next show. If dismiss
		// throws, the exception is dropped and the reference stays.
		if (sCurrentDialog.isShowing()) {
			try {
				sCurrentDialog.dismiss();
				sCurrentDialog = null;
			} catch (Exception e) {
			}
		}
	}
}
