/*
 * Click handler that only dismisses the dialog it was built with.
 */
package im.yixin.qiye.module.selector;

import android.app.Dialog;
import android.view.View;

/**
 * 用于关闭对话框
 */
public final class DismissClickListener implements View.OnClickListener {

	final Dialog dialog;

	public DismissClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
