/*
 * Lets the user pick a web font size from a seek bar shown in a bottom popup. excute checks the
 * activity and calls showFontSizePop, which reads the fragment's stored size to place the thumb.
 * Each check on the bar applies a text size through setWebTextSize and stores the new value back
 * on the fragment.
 */
package im.yixin.b.qiye.module.webview.action;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.PopupWindow;

import im.yixin.b.qiye.common.ui.views.seekbar.PhasedSeekBar;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

/**
 * 功能：字体大小设置Action实现类
 */
public class FrontSizeAction extends JsAction {

	private PopupWindow popupWindow;

	private int fontIndex = 0;

	/**
	 * Ordered from smallest to largest; setWebTextSize indexes it directly with its argument.
	 */
	private WebSettings.TextSize[] textSizeEnum = {WebSettings.TextSize.SMALLEST,WebSettings.TextSize.SMALLER,WebSettings.TextSize.NORMAL,WebSettings.TextSize.LARGER,WebSettings.TextSize.LARGEST};

	public FrontSizeAction(JSMessage jsMessage, YXWebViewFragment fragment) {
		super(jsMessage, fragment);
	}

	@Override
    public void excute() {

		if(mActivity == null || mActivity.isFinishing()){
			return;
		}
		/**
		 * LARGEST    //超大号
		 * LARGER     //大号
		 * NORMAL     //正常号
		 * SMALLER    //小号
         * SMALLEST   //超小号
         *
		 */
		showFontSizePop();
    }

	// 设置字体
	@SuppressWarnings("deprecation")
	private void setWebTextSize(int index) {
		mFragment.setWebTextSize(textSizeEnum[index]);
	}

	// 字体选择popwindow
	private void showFontSizePop() {
		View inflate = LayoutInflater.from(mActivity).inflate(R.layout.webview_font_size, null);

		PhasedSeekBar seekBar = (PhasedSeekBar) inflate.findViewById(R.id.front_seekbar);

		// The fragment's stored size is one more than the seek-bar index: a stored 3 puts the
		// thumb on tick 2.
		fontIndex = mFragment.getWebViewFontSize();

		seekBar.selectedIndex = fontIndex - 1;
		// The thumb coordinates are copied from tickPoints for the chosen index, and invalidate
		// redraws the bar with them.
		seekBar.selectedPointX = seekBar.tickPoints[seekBar.selectedIndex].x;
		seekBar.selectedPointY = seekBar.tickPoints[seekBar.selectedIndex].y;
		seekBar.invalidate();

		seekBar.listener = new PhasedSeekBar.OnCheckedListener() {
			@Override
			public void onChecked(int position) {
				// position + 1 both indexes textSizeEnum and is the value stored, which keeps the
				// one-higher convention read back above.
				setWebTextSize(position + 1);
				mFragment.setWebViewFontSize(position + 1);
			}
		};
		// Full width, content height. The background drawable lets this focusable popup close on
		// an outside touch.
		popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.transparent));
		// The bottom offset equals the navigation bar height, which lifts the popup above that
		// bar.
		final int navigationBarHeight = ScreenUtil.getNavigationBarHeight(mActivity);
		popupWindow.showAtLocation(mFragment.getWebView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, navigationBarHeight);
	}
}
