package im.yixin.b.qiye.module.clouddisk.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import im.yixin.qiye.R;

/**
 * Horizontal progress dialog of a file download: percent bar, with the file's total size shown
 * in the message.
 */
public class DownLoadProgressDialog extends ProgressDialog {

    private final Context mContext;

    public DownLoadProgressDialog(Context context) {
        super(context);
        mContext = context;
        setProgressStyle(STYLE_HORIZONTAL);
        setMessage(context.getString(R.string.file_is_downloading));
    }

    public void setProgressTotalText(String totalSize) {
        setMessage(mContext.getString(R.string.file_is_downloading) + " (" + totalSize + ")");
    }

    public void resetProgress() {
        setProgress(0);
    }
}
