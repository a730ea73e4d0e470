/*
 * Copies the web fragment's current URL to the clipboard and confirms with a toast. A null or
 * empty URL does nothing, and the page gets no reply in either case.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.WebViewHelper;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

/**
 * 功能：复制URL地址Action实现类
 */
public class CopyUrlAction extends JsAction {

	public CopyUrlAction(JSMessage jsMessage, YXWebViewFragment fragment) {
		super(jsMessage, fragment);
	}

	@Override
	public void excute() {
		String url = mFragment.getCurrentUrl();
		if (!TextUtils.isEmpty(url)) {
			// 将URL拷贝到剪切板
            WebViewHelper.clipboardCopyText(mActivity, url);
			ToastUtil.showToast(mActivity, R.string.copy_done);
		}
	}
}
