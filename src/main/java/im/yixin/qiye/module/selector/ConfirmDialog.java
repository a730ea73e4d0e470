/*
 * Confirmation dialog that adds a person count to its message when the count is not 1. After
 * layout it compares the message view's measured width with the width of the full text. If the
 * text does not fit, the count moves into a separate count view so it stays visible.
 */
package im.yixin.qiye.module.selector;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.qiye.R;

/**
 * 确认对话框
 */
final class ConfirmDialog extends BaseAlertDialog {

	final int count;
	final CharSequence text;

	ConfirmDialog(Context context, int count, CharSequence text) {
		super(context, R.layout.transfer_confirm_layout);
		this.count = count;
		this.text = text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A count of 1 keeps the message as the caller set it, with no count suffix.
		if (count == 1) {
			return;
		}

		final String content = String.valueOf(this.text) + "(" + count + "人)";
		final TextView messageView = (TextView) this.findViewById(R.id.easy_dialog_message_text_view);
		final TextView countView = (TextView) this.findViewById(R.id.person_count);

		messageView.setText(content);
		final float textWidth = messageView.getPaint().measureText(content);
		messageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Example: text "A" with count 3 gives "A(3人)". If the view is no wider than that
				// string, the view shows "A" and the count view shows "(3人)". The listener is
				// never removed, so this check repeats on every layout pass.
				if (messageView.getMeasuredWidth() <= textWidth) {
					countView.setText("(" + count + "人)");
					countView.setVisibility(View.VISIBLE);

					messageView.setText(text);
				} else {
					countView.setVisibility(View.GONE);

					messageView.setText(content);
				}
			}
		});

	}
}
