/*
 * Renders a file message as an icon and name, plus a status line that holds the formatted size
 * and, for incoming files, whether a saved copy exists. When the attachment has a local path, only
 * the status is shown. Otherwise the attach status decides whether the progress bar is shown,
 * using the progress that the session adapter tracks for the message. A click opens
 * FilePreviewActivity and tells it whether a transfer is visibly in progress.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;

import im.yixin.b.qiye.module.file.FileIconHelper;
import im.yixin.b.qiye.module.session.activity.FilePreviewActivity;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.R;

public class FileViewHolder2 extends BaseMessageItem {

    private FileAttachment fileAttachment;
    private ProgressBar transferProgressBar;

    private ImageView fileIconView;
    private TextView fileNameView;
    private TextView statusView;

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected final void bindViews() {
        fileIconView = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
        fileNameView = (TextView) view.findViewById(R.id.message_item_file_name_label);
        statusView = (TextView) view.findViewById(R.id.message_item_file_status_label);
        transferProgressBar = (ProgressBar) view.findViewById(R.id.message_item_file_transfer_progress_bar);
    }

    @Override
    protected final void bindContent() {
        // The cast assumes the registry routed only FileAttachment messages here.
        fileAttachment = (FileAttachment) message.getAttachment();

        String localPath = fileAttachment.getPath();

        // file icon picture
        int icon = FileIconHelper.getIconRes(fileAttachment.getDisplayName());
        fileIconView.setImageResource(icon);

        fileNameView.setText(fileAttachment.getDisplayName());

        // A non-empty local path wins over the attach status: the bar is hidden and the status
        // line is shown, even for a message still marked as transferring.
        if (!TextUtils.isEmpty(localPath)) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(buildStatusText());
            transferProgressBar.setVisibility(View.GONE);
        } else {
            switch (message.getAttachStatus()) {
                case def:
                    // showStatusText shows the status text and hides the progress bar.
                    showStatusText();
                    break;
                case transferring:
                    statusView.setVisibility(View.VISIBLE);
                    transferProgressBar.setVisibility(View.VISIBLE);
                    final float progress = getSessionAdapter().getProgress(message);
                    // Progress is a fraction turned into a whole percent. For example, 0.42
                    // becomes 42 and updates the bar. Any value below 0.01, such as 0.004,
                    // truncates to 0 and falls through to the transferred case, which hides the
                    // bar.
                    int percent = (int) (progress * 100);
                    if (percent > 0) {
                        transferProgressBar.setProgress(percent);
                        statusView.setText(buildStatusText());
                        break;
                    }
                    // 没有进度时按已结束处理
                case transferred:
                case fail:
                    showStatusText();
                    break;
                // Other attach statuses leave the views as they were.
                default:
                    break;
            }
        }

    }

    private void showStatusText() {
        statusView.setVisibility(View.VISIBLE);
        // The bar is hidden before the text is built, because buildStatusText skips the download
        // state while the bar is visible and the status is transferring.
        transferProgressBar.setVisibility(View.GONE);
        statusView.setText(buildStatusText());
    }

    /**
     * Produces the formatted size followed by two spaces. For incoming messages that are not
     * showing live progress, it then appends a downloaded or not-downloaded label.
     */
    private String buildStatusText() {
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtil.formatFileSizePrecise(fileAttachment.getSize())).append("  ");
        if (transferProgressBar.getVisibility() == View.VISIBLE && message.getAttachStatus() == AttachStatusEnum.transferring) {
            // nothing
        } else if (message.getDirect() == MsgDirectionEnum.In) {
            // 接受的文件有接收状态
            String localPathForSave = fileAttachment.getPathForSave();
            // Whether the file counts as downloaded depends only on a file existing at the
            // attachment's save path.
            if (FileCopier.isFileExists(localPathForSave)) {
                sb.append(context.getString(R.string.file_transfer_state_downloaded));
            } else {
                sb.append(context.getString(R.string.file_transfer_state_undownload));
            }
        }
        return sb.toString();
    }

    @Override
    protected final int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    @Override
    protected final void onContentClick() {
        // The third argument is true exactly while the transfer progress bar is on screen.
        FilePreviewActivity.start(context, message, transferProgressBar.getVisibility() == View.VISIBLE, false);
    }
}
