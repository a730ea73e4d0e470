/*
 * Shows image and video file messages as a thumbnail inside a chat bubble, with a progress cover
 * and an invalid placeholder. bindContent first decides between loading content and showing the
 * placeholder: an expired file with neither the original nor the thumbnail on disk is treated as
 * invalid. It then sets the alert icon and the progress cover. loadFileContent picks one source:
 * an existing thumbnail, a thumbnail derived by the subclass through resolveThumbPath, a GIF
 * decoded from the original, or a loading placeholder plus a download via handleAttachState. Every
 * path sizes the view through applyImageSize, capped by the screen-width-based getMaxWidth and
 * getMaxHeight.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.views.imageview.MsgThumbImageView;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.common.image.BitmapDecoder;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.qiye.R;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util.ScreenUtil;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

/**
 * 文件缩略图基类（图片/视频)
 */

public abstract class FileThumbHolder extends BaseMessageItem {
    /**
     * Visible whenever content is loaded and hidden by showInvalid; its drawable may be a
     * GifDrawable, which is stopped or reused before a new image goes in.
     */
    protected MsgThumbImageView thumbnailView;
    private TextView invalidTipView;
    private ImageView invalidImageView;
    protected TextView progressText;

    protected View progressCover;

    protected ProgressBar thumbProgressBar;

    @Override
    protected void bindViews() {
        thumbnailView = (MsgThumbImageView) findItemView(R.id.message_item_thumb_thumbnail);
        invalidTipView = (TextView) findItemView(R.id.tv_invalid_tip);
        invalidImageView = (ImageView) findItemView(R.id.iv_image_invalid);

        // loading
        thumbProgressBar = (ProgressBar) findItemView(R.id.message_item_thumb_progress_bar);
        progressCover = findItemView(R.id.message_item_thumb_progress_cover);
        progressText = (TextView) findItemView(R.id.message_item_thumb_progress_text);
    }

    @Override
    protected void bindContent() {
        // The message must carry a FileAttachment (for example an image or video attachment),
        // otherwise this cast throws.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String thumbPath = attachment.getThumbPath();
        // For expired messages either local file is enough to load the content; outgoing messages
        // check the original first and incoming ones the thumbnail first, but both orders give the
        // same outcome.
        if (FileUtil.isFileExpired(message)) {// 过期文件本地仍存在时照常显示
            if (!isIncoming()) {// 发的消息
                if (FileCopier.isFileExists(attachment.getPathForSave()) || FileCopier.isFileExists(thumbPath)) {
                    loadFileContent();
                } else {
                    showInvalid();
                }
            } else {// 收的消息
                if (FileCopier.isFileExists(thumbPath) || FileCopier.isFileExists(attachment.getPathForSave())) {
                    loadFileContent();
                } else {
                    showInvalid();
                }
            }
        } else {
            // Non-expired messages always go through loadFileContent, which may start a download
            // when no local file exists.
            loadFileContent();
        }
        // 处理 alertIcon
        FileAttachment attachment1 = (FileAttachment) message.getAttachment();
        // 没有路径时才根据状态显示
        if (TextUtils.isEmpty(attachment1.getPath()) && TextUtils.isEmpty(attachment1.getThumbPath())) {
            // The alert icon is only touched when neither path is set; with any local path its
            // visibility is left as it was.
            if (message.getAttachStatus() == AttachStatusEnum.fail || message.getStatus() == MsgStatusEnum.fail) {
                alertIcon.setVisibility(View.VISIBLE);
            } else {
                alertIcon.setVisibility(View.GONE);
            }
        }

       // The cover shows while sending or transferring. thumbProgressBar is not changed here.
       if (message.getStatus() == MsgStatusEnum.sending || message.getAttachStatus() == AttachStatusEnum.transferring) {
            progressCover.setVisibility(View.VISIBLE);
        } else {
            progressCover.setVisibility(View.GONE);
        }
        // The progress is multiplied by 100 and truncated to an int, e.g. 0.456 becomes "45%".
        progressText.setText(StringUtils.removeWhitespace((int) (getSessionAdapter().getProgress(message) * 100) + "%"));

    }

    // 加载message内容
    private void loadFileContent() {
        // Undoes an earlier showInvalid, so a view that showed the placeholder before can show
        // content again.
        invalidImageView.setVisibility(View.GONE);
        invalidTipView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);

        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPath();
        String thumbPath = attachment.getThumbPath();
        // Non-GIF files show a static thumbnail; GIFs are decoded from the original path so the
        // animation can play.
        if (!FileUtil.isGifFile(attachment.getExtension())) {
            // 非gif文件：显示 bubble + 缩略图
            // 1. 已有缩略图
            if (!TextUtils.isEmpty(thumbPath)) {
                showThumbnail(thumbPath);
            }
            // 2. 没有缩略图，根据path生成
            else if (!TextUtils.isEmpty(path)) {
                // The subclass derives the thumbnail from the original; a null result makes
                // showThumbnail fall back to the loading drawable and the attachment's width and
                // height.
                String thumb = resolveThumbPath(path);
                showThumbnail(thumb);
            }
            // 3. 缩略图、原图均没有，下载
            else {
                // The non-GIF branch passes true to downloadAttachment and the GIF branch passes
                // false.
                handleAttachState(message, true);
            }
        } else {
            // gif文件：显示bubble + 原图
            if (!TextUtils.isEmpty(path)) {
                applyImageSize(path);
                applyBubbleBackground();
                // 复用当前的 GifDrawable
                GifDrawableBuilder builder = new GifDrawableBuilder();
                // Passing the current GifDrawable to the builder lets GifDrawableBuilder reuse
                // that drawable's resources for the new one.
                if (thumbnailView.getDrawable() instanceof GifDrawable) {
                    builder = builder.with((GifDrawable) thumbnailView.getDrawable());
                }
                // applyBubbleBackground also clears contentLayout's background to transparent; the
                // left or right selector it returns becomes the image's bubble.
                thumbnailView.setBubbleResource(applyBubbleBackground());
                try {
                    builder = builder.from(path);
                    thumbnailView.setImageDrawable(builder.build());
                } catch (IOException e) {
                    e.printStackTrace();
                    showInvalid();
                }
                refreshLayout();
            } else {
                handleAttachState(message, false);
            }
        }
    }

    private void showInvalid() {
        thumbnailView.setVisibility(View.GONE);
        invalidImageView.setVisibility(View.VISIBLE);
        // Resource 0 removes the bubble from the hidden thumbnail.
        thumbnailView.setBubbleResource(0);
        invalidTipView.setVisibility(View.VISIBLE);
    }

    private void handleAttachState(IMMessage message, boolean show) {
        // A null path shows the loading drawable, sized from the attachment's dimensions, before
        // any download is started.
        showThumbnail(null);
        // A download starts only for the transferred or def attach states; in the other states the
        // loading drawable stays as it is.
        if (message.getAttachStatus() == AttachStatusEnum.transferred || message.getAttachStatus() == AttachStatusEnum.def) {
            downloadAttachment(show);
        }
    }

    /**
     * 显示缩略图
     */
    private void showThumbnail(String thumbPath) {
        applyImageSize(thumbPath);
        applyBubbleBackground();
        // 停止gif播放
        if (thumbnailView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) thumbnailView.getDrawable()).stop();
        }
        // A null path skips ImageHelper and uses the built-in loading drawable instead.
        if (thumbPath != null) {
            thumbnailView.setBubbleResource(applyBubbleBackground());
            ImageHelper.display("file://" + thumbPath, thumbnailView, MsgThumbImageView.displayOptions);
        } else {
            thumbnailView.setBubbleResource(applyBubbleBackground());
            thumbnailView.setImageDrawable(thumbnailView.getResources().getDrawable(R.drawable.im_picture_image_loading));
        }
        refreshLayout();
    }

    /**
     * Given the original file's path, returns the thumbnail path to display; null leads to the
     * loading drawable.
     */
    protected abstract String resolveThumbPath(String originPath);

    @Override
    protected int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    /**
     * 调整缩略图大小
     */
    private void applyImageSize(String thumbPath) {
        // 获取宽高
        int[] bounds = null;
        if (thumbPath != null) {
            // Reads the real pixel size of the file on disk; a null result falls back to the
            // attachment's stored width and height.
            bounds = BitmapDecoder.decodeBounds(new File(thumbPath));// 图片本身的大小
        }

        // 从附件读宽高
        if (bounds == null) {
            // Only image and video messages carry dimensions; for other types bounds stays null
            // and the view keeps its current size.
            if (message.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
            } else if (message.getMsgType() == MsgTypeEnum.video) {
                VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
            }
        }
        if (bounds != null) {
            //  生成最终大小
            ImageUtil.ImageSize2 size = ImageUtil.calcTargetSize(bounds[0], bounds[1], getMaxWidth(), getMaxHeight());
            setSize(size.width, size.height, thumbnailView);
        }
    }
    /**
     * Returns the left selector for incoming messages and the right one for outgoing messages;
     * callers use the value as the thumbnail's bubble.
     */
    private int applyBubbleBackground() {
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        int mBackground;
        if (isIncoming()) {
            mBackground = R.drawable.nim_message_item_left_selector;
        } else {
            mBackground = R.drawable.nim_message_item_right_selector;
        }
        return mBackground;
    }

    public static int getMaxWidth() {
        // For a 1080 px wide screen: 1080 × 0.515625 = 556.875, truncated to 556.
        return (int) (ScreenUtil.screenWidth * 0.515625);
    }

    public static int getMaxHeight() {
        // For a 1080 px wide screen: 1080 × 0.2375 = 256.5, truncated to 256.
        return (int) (ScreenUtil.screenWidth * 0.2375);
    }

    public final MsgThumbImageView getThumbnailView() {
        return thumbnailView;
    }

    /**
     * 关闭gif播放
     */
    public final void stopGif() {
        // Does the same GIF stop as showThumbnail, for callers outside the bind cycle; non-GIF
        // drawables are left alone.
        if (thumbnailView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) thumbnailView.getDrawable()).stop();
        }
    }

}
