/*
 * Inflates the base dialog layout, takes its first child as a CardView, adds the given view inside
 * that card, and returns the outer FrameLayout to use as dialog content.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import im.yixin.qiye.R;

public final class DialogCardWrapper {
	public static View wrapInCard(Context context, View contentView){
		FrameLayout baseLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.easy_alert_dialog_base_layout, null);
		CardView card = (CardView)baseLayout.getChildAt(0);
		card.addView(contentView);
		return baseLayout;
	}
}
