/*
 * Centred, avatar-less card for a single news article. bindContent widens the bubble to near
 * screen width, fills the title, description and image, and tags the bubble with the article URL.
 * onClick opens that URL in WebViewActivity.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.me.ProfileUtils;
import im.yixin.b.qiye.module.session.attachment.BizNewsSingleMessage;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.res.BizNewsSingleInfo;
import im.yixin.qiye.R;

public class BizNewsSingleItem extends BaseMessageItem implements View.OnClickListener {
    /**
     * Caches in memory and on disk, downsamples by powers of two and decodes as RGB_565, with a
     * fallback drawable on failure.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).showImageOnFail(R.drawable.biz_new_pic_fail)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private TextView titleText;
    private ImageView imageView;
    private TextView descText;

    @Override
    public final void bindViews() {
        titleText = (TextView) findView(R.id.title);
        imageView = (ImageView) findView(R.id.imageview);
        descText = (TextView) findView(R.id.desc);
    }

    @Override
    public final void bindContent() {
        // The card width is the screen width minus 36dp. Example: a 1080 px wide screen with
        // dpToPx(36) returning 108 gives 972 px, with height wrapping the content.
        setSize(ScreenUtil.getDisplaySize(context)[0] - ScreenUtil.dpToPx(36.0f), ViewGroup.LayoutParams.WRAP_CONTENT, contentLayout);
        BizNewsSingleInfo info = ((BizNewsSingleMessage) message.getAttachment()).info;
        titleText.setText(info.getTitle());
        ProfileUtils.ellipsizeAfterLines(titleText, 2);
        descText.setText(info.getDesc());
        // Replaces the base content click listener set in refresh, so a tap opens the article
        // instead.
        contentLayout.setOnClickListener(this);
        contentLayout.setTag(info.getMobileUrl());
        ImageHelper.display(info.getImg(), imageView, imageOptions);
    }

    @Override
    public void onClick(View v) {
        // The URL comes from the contentLayout tag set in bindContent.
        String url = (String) v.getTag();
        WebViewActivity.start(context, url);
    }

    @Override
    public final int getBodyLayoutRes() {
        return R.layout.message_item_biz_news_single;
    }

    @Override
    protected final boolean isBodyCentered() {
        return true;
    }

    @Override
    protected final boolean isAvatarHidden() {
        // Hides the portrait and nickname and centres the card without a bubble background.
        return true;
    }
}
