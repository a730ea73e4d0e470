/*
 * Image message item that reuses FileThumbHolder's thumbnail binding and passes paths through
 * unchanged. A click on an expired image with no saved copy goes to FilePreviewActivity with its
 * expired flag set. Other clicks open ExplorerIMImageActivity with the thumbnail's on-screen
 * bounds.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.activity.ExplorerIMImageActivity;
import im.yixin.b.qiye.module.session.activity.FilePreviewActivity;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.R;

/**
 * 图片消息项
 */
public class ImageViewHolder2 extends FileThumbHolder {

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected final void onContentClick() {
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        boolean fileExpired = FileUtil.isFileExpired(message);

        // Both conditions are needed for the preview route: an expired image whose saved copy
        // still exists opens in the image viewer.
        if (fileExpired && !FileCopier.isFileExists(attachment.getPathForSave())) {
            FilePreviewActivity.start(context, message, progressBar.getVisibility() == View.VISIBLE, true);
            return;
        }

        // The cast requires the holder's context to be an Activity.
        Activity activity = (Activity) context;

        // The message activity's fragment is notified before the viewer starts.
        if (context instanceof BaseMessageActivity) {
            ((BaseMessageActivity) context).fragment.beforeImagePreview();
        }

        // The screen rectangle of the thumbnail is passed to the viewer. For example, a 200×150
        // thumbnail at (100, 300) gives Rect(100, 300, 300, 450).
        int[] location = new int[2];
        thumbnailView.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + thumbnailView.getWidth(),
                location[1] + thumbnailView.getHeight());
        ExplorerIMImageActivity.start(activity, message, rect, true);
    }

    @Override
    protected final void bindContent() {
        super.bindContent();
    }

    /**
     * Returns the given path as is, so the thumbnail is loaded from the same path it is given.
     */
    @Override
    protected final String resolveThumbPath(String path) {
        return path;
    }
}
