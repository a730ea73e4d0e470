package im.yixin.b.qiye.module.sticker.helper;

import android.app.Activity;
import android.text.TextUtils;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.AddCollectStickerTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * What the screens show when a sticker-collect request is answered.
 */
public class UiHelper {

    /**
     * Closes the progress dialog and tells the user whether the sticker was added; a failure shows
     * the server's hint, or the network hint when there is none (or no answer, -106).
     */
    public static void processAddResult(Activity activity, AddCollectStickerTrans trans) {
        ProgressDialogs.dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (trans.isSuccess()) {
            ToastUtil.showToast(activity, R.string.sticker_added);
            return;
        }
        String hint = null;
        if (trans.getResCode() != -106) {
            hint = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg());
        }
        if (TextUtils.isEmpty(hint)) {
            hint = activity.getString(R.string.add_failed_and_check_network);
        }
        ToastUtil.showToast(activity, hint);
    }
}
