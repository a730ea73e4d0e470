/*
 * Shows a sticker message without a bubble background, pushed to the left for incoming messages
 * and to the right for outgoing ones. The sticker's box size comes from the emoji's dimensions and
 * suffix, using fixed large (110dp) and small (70dp) bounds. The image itself is loaded by Loader.
 * A click opens the sticker preview only when the sticker view's tag is Boolean.TRUE.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;

import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.sticker.activity.PreviewStickerActivity;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.loader.Loader;
import im.yixin.b.qiye.module.sticker.view.StickerImageView;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.R;

/**
 * 会话窗口Emoji表情消息项ViewHolder
 */
public final class StickerViewHolder extends BaseMessageItem {

    /**
     * Pixel sizes are computed from dp once per holder; the large pair is the fallback and upper
     * bound, and the small pair is for unsupported suffixes.
     */
    private int largeWidth = ScreenUtil.dpToPx(110.0F);
    private int largeHeight = ScreenUtil.dpToPx(110.0F);

    private int smallWidth = ScreenUtil.dpToPx(70.0F);
    private int smallHeight = ScreenUtil.dpToPx(70.0F);

    protected ProgressBar loadingProgressBar;
    protected View thumbContainer;

    private int[] thumbSize;

    protected StickerImageView stickerView;

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_emoji;
    }

    @Override
    protected void bindViews() {

        stickerView = (StickerImageView) findItemView(R.id.sticker) ;
        loadingProgressBar = (ProgressBar) findItemView(R.id.progress);

        thumbContainer = findItemView(R.id.thumb_container);
    }

    @Override
    protected void bindContent() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbContainer.getLayoutParams();
        // Incoming stickers sit on the left and outgoing ones on the right, both centered
        // vertically.
        if (message.getDirect() == MsgDirectionEnum.In) {
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else {
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        thumbContainer.setLayoutParams(params);

        EmojiMessage attachment = (EmojiMessage) message.getAttachment();
        // The bubble is cleared before the null check, so it is transparent even when there is no
        // emoji to draw.
        contentLayout.setBackgroundResource(android.R.color.transparent);

        // A missing attachment or emoji stops after gravity and background; the size, layout
        // refresh and load are skipped.
        if (attachment == null || attachment.emoji == null) {
            return;
        }

        EmojiInfo emoji = attachment.emoji;
        // A zero width or height gives the full 110dp square box.
        if (emoji.getW() == 0 || emoji.getH() == 0) {
            thumbSize = new int[]{largeWidth, largeHeight};
        } else if (StickerHelper.isStickerSupport(emoji.getSuffix())) {
            // For supported suffixes, the box is what ImageUtil.calcFitSize returns for the
            // emoji's own width and height against the 110dp bounds.
            thumbSize = ImageUtil.calcFitSize(emoji.getW(), emoji.getH(), largeWidth, largeHeight);
        } else {
            // Any other suffix, with known dimensions, gets the 70dp square.
            thumbSize = new int[]{smallWidth, smallHeight};
        }

        setSize(thumbSize[0], thumbSize[1], stickerView);

        // The layout is refreshed after resizing and before loading starts.
        refreshLayout();

        LogUtil.logInfo("MsgViewHolderEmoji", "loadThumbnailImage() called " + emoji.toString());

        Loader.getInstance().loadInSession(stickerView, false, true,
                loadingProgressBar, emoji.getCategory(), emoji.getName(), emoji.getUrl(), emoji.getSuffix(), true);
    }

    @Override
    protected void onContentClick() {
        // The click is ignored unless the tag is exactly Boolean.TRUE; null or any other tag value
        // does nothing.
        if (stickerView.getTag() == null || !Boolean.TRUE.equals(stickerView.getTag())) {
            return;
        }

        PreviewStickerActivity.start(context, message);
    }
}
