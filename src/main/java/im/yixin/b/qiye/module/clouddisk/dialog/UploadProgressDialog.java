package im.yixin.b.qiye.module.clouddisk.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import im.yixin.qiye.R;

/**
 * Horizontal progress dialog of a batch upload. The message tells which file of how many is being
 * sent; the cancel button hands its click to the listener the caller sets.
 */
public class UploadProgressDialog extends ProgressDialog {

    private final Context mContext;
    private int mUploadingItemIndex;
    private int mTotalCount;
    private View.OnClickListener mCancelListener;

    public UploadProgressDialog(Context context) {
        super(context);
        mContext = context;
        setProgressStyle(STYLE_HORIZONTAL);
        setCancelable(false);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(getButton(which));
                }
            }
        });
        updateMessage();
    }

    public void setCancelBtnClickListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    /**
     * Index (from 1) of the file being sent.
     */
    public void setUploadingItemIndex(int index) {
        mUploadingItemIndex = index;
        updateMessage();
    }

    public int getUploadingItemIndex() {
        return mUploadingItemIndex;
    }

    /**
     * Number of files in the batch.
     */
    public void setProgressTotalText(int totalCount) {
        mTotalCount = totalCount;
        updateMessage();
    }

    public void resetProgress() {
        setProgress(0);
    }

    private void updateMessage() {
        String text = mContext.getString(R.string.is_uploading);
        if (mTotalCount > 0) {
            text += " " + Math.min(mUploadingItemIndex, mTotalCount) + "/" + mTotalCount;
        }
        setMessage(text);
    }
}
