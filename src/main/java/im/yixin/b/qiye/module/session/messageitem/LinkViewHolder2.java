/*
 * Renders a shared-link message (UrlShareMessage) as title, description and image. The image is
 * loaded through ImageHelper with one set of display options shared by all instances. bindContent
 * stores the UrlShare in link, and the click handler reads it to open WebViewActivity.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.qiye.R;

/**
 * 会话窗口链接消息项，如"文章"等
 */

public class LinkViewHolder2 extends BaseMessageItem {

    /**
     * Static, so every link item shares one options object. Images are cached in memory and on
     * disk and decoded as RGB_565 with power-of-two down-sampling. The loading drawable shows
     * while fetching, and the default link drawable shows on failure or for an empty image URI.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .showImageOnLoading(R.drawable.im_picture_image_loading)
            .showImageOnFail(R.drawable.im_link_default)
            .showImageForEmptyUri(R.drawable.im_link_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Set on each bind and read by onContentClick; it stays null until the first bind.
     */
    protected UrlShare link;

    protected TextView titleView;
    protected TextView descView;
    protected ImageView imageView;

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.message_item_link;
    }

    @Override
    protected final void bindViews() {
        titleView = (TextView) findItemView(R.id.link_title);
        descView = (TextView) findItemView(R.id.link_desc);
        imageView = (ImageView) findItemView(R.id.link_image);
    }

    @Override
    protected final int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    @Override
    protected final void bindContent() {
        // The cast assumes only UrlShareMessage attachments reach this holder.
        UrlShareMessage attachment = (UrlShareMessage) message.getAttachment();
        link = attachment.urlShare;

        titleView.setText(link.getTitle());
        descView.setText(link.getDesc());

        ImageHelper.display(link.getImg(), imageView, imageOptions);
    }

    @Override
    protected final void onContentClick() {
        // Clicks before a bind, or on a link with an empty URL, do nothing.
        if(link != null && !TextUtils.isEmpty(link.getUrl())) {
            WebViewActivity.start(context, link.getUrl());
        }
    }
}
