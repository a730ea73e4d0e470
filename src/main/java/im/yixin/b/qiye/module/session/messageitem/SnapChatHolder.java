/*
 * Shows burn-after-reading picture messages as a placeholder image with a tip label and a progress
 * cover. When the status is success, isBodyCentered starts WatchSnapChatPictureActivity and sets
 * opened. The touch listener stops viewing on release or cancel. If opened is set and the
 * attachment is transferred, it then deletes the message from history, removes both local files
 * and drops the item from the adapter. The opened flag is the state shared between these two
 * paths.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import im.yixin.qiye.common.file.FileCopier;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.session.activity.WatchSnapChatPictureActivity;
import im.yixin.b.qiye.module.session.attachment.SnapChatAttachment;
import im.yixin.qiye.R;

/**
 * 阅后即焚
 */
public class SnapChatHolder extends BaseMessageItem {

    private ImageView snapChatImage;
    private TextView progressText;
    protected View progressCover;
    /**
     * Set when the viewer is started and cleared after the message has been deleted, so deletion
     * happens once per opening.
     */
    private boolean opened = false;

    @Override
    protected void bindViews() {
        snapChatImage = (ImageView) view.findViewById(R.id.message_item_snap_chat_image);
        // loading
        progressBar = (ProgressBar) findItemView(R.id.message_item_thumb_progress_bar);
        progressCover = findItemView(R.id.message_item_thumb_progress_cover);
        progressText = (TextView) view.findViewById(R.id.message_item_thumb_progress_text);
    }

    @Override
    protected void bindContent() {
        // The listener is reattached on every bind.
        contentLayout.setOnTouchListener(touchListener);

        View snapChatTipContainer = findItemView(R.id.message_item_snap_chat_body);
        View snapChatTipLabel = findItemView(R.id.message_item_snap_chat_tips_label);
        ViewGroup parent = (ViewGroup) snapChatTipContainer.getParent();
        // The label is removed and re-added so its position follows the direction: index 1 puts it
        // after the first child for incoming messages, and index 0 puts it first for outgoing
        // ones.
        parent.removeView(snapChatTipLabel);
        if (isIncoming()) {
            parent.addView(snapChatTipLabel, 1);
        } else {
            parent.addView(snapChatTipLabel, 0);
        }
        // The tip label appears only for messages with success status.
        if (message.getStatus() == MsgStatusEnum.success) {
            snapChatTipLabel.setVisibility(View.VISIBLE);
        } else {
            snapChatTipLabel.setVisibility(View.GONE);
        }

        // The image carries its own left or right drawable, which is why both bubble background
        // resources return 0.
        snapChatImage.setBackgroundResource(isIncoming() ? R.drawable.message_view_holder_left_snapchat :
                R.drawable.message_view_holder_right_snapchat);

        // 进度条 遮罩
        if (message.getStatus() == MsgStatusEnum.sending || message.getAttachStatus() == AttachStatusEnum.transferring) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressCover.setVisibility(View.GONE);
        }

        // 进度比例
        progressText.setText(StringUtils.removeWhitespace((int) (getSessionAdapter().getProgress(
                message) * 100) + "%"));
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_snapchat;
    }

    /**
     * Besides reporting true on success status, this also starts the viewer and marks opened; for
     * any other status it returns false and starts nothing.
     */
    @Override
    protected boolean isBodyCentered() {
        if (message.getStatus() == MsgStatusEnum.success) {
            WatchSnapChatPictureActivity.start(context, message);
            opened = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getLeftBackgroundRes() {
        return 0;
    }

    @Override
    protected int getRightBackgroundRes() {
        return 0;
    }

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    // While the finger moves, the parent is asked not to intercept, so the gesture
                    // stays with this view.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    // Viewing stops as soon as the finger lifts or the gesture is cancelled.
                    WatchSnapChatPictureActivity.stopWatching(); // 停止浏览
                    // 阅读过后删除消息
                    if (opened && message.getAttachStatus() == AttachStatusEnum.transferred) {
                        // The order is history record, then original and thumbnail files, then the
                        // adapter row, then the flag reset.
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                        FileCopier.deleteFile(((SnapChatAttachment) message.getAttachment())
                                .getPath());
                        FileCopier.deleteFile(((SnapChatAttachment) message.getAttachment())
                                .getThumbPath());

                        getSessionAdapter().deleteItem(message);
                        opened = false;
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false leaves the events for other handlers on the view.
            return false;
        }
    };
}
