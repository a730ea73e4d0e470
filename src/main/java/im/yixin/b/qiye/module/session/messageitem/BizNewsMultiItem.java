/*
 * Centred, avatar-less row for a multi-article news message. bindContent shows the first entry as
 * a large cover with title and image, then inflates one small row per remaining entry. Each
 * clickable view carries its article's mobile URL as a tag, and onClick opens that URL in
 * WebViewActivity.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.me.ProfileUtils;
import im.yixin.b.qiye.module.session.attachment.BizNewsMultiMessage;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.res.ItemInfo;
import im.yixin.qiye.R;

import java.util.List;

public class BizNewsMultiItem extends BaseMessageItem implements View.OnClickListener {
    /**
     * Large-cover options: memory and disk caching, power-of-two downsampling and RGB_565 bitmaps
     * to cut memory, with a fallback drawable on failure.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).showImageOnFail(R.drawable.biz_new_pic_fail)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Same settings as the cover options but with a smaller failure drawable for the article rows.
     */
    private static DisplayImageOptions smallImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).showImageOnFail(R.drawable.biz_news_pic_fail_samll)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private TextView titleText;
    private ImageView icon;
    private LinearLayout multiContent;

    @Override
    public final void bindViews() {
        titleText = (TextView) findView(R.id.title);
        icon = (ImageView) findView(R.id.imageview);
        multiContent = (LinearLayout) findView(R.id.multi_title_content);
    }

    @Override
    public final void bindContent() {
        // The first entry becomes the cover, so an empty list throws IndexOutOfBoundsException at
        // get(0).
        List<ItemInfo> infos = ((BizNewsMultiMessage) message.getAttachment()).info.getInfos();
        ProfileUtils.ellipsizeAfterLines(titleText, 2);
        titleText.setText(infos.get(0).getTitle());
        ImageHelper.display(infos.get(0).getImg(), icon, imageOptions);
        icon.setOnClickListener(this);
        icon.setTag(infos.get(0).getMobileUrl());
        // Rows from a previous bind are removed before new ones are added, because holders are
        // recycled.
        multiContent.removeAllViews();
        if (infos.size() > 1) {
            // Example: three entries give one cover and two small rows, for indexes 1 and 2.
            for (int i = 1; i < infos.size(); i++) {
                View view = View.inflate(context, R.layout.message_item_biz_news_multi_item, null);
                TextView textView = (TextView) view.findViewById(R.id.text);
                ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                ProfileUtils.ellipsizeAfterLines(textView, 2);
                textView.setText(infos.get(i).getTitle());
                ImageHelper.display(infos.get(i).getImg(), imageView, smallImageOptions);
                view.setOnClickListener(this);
                view.setTag(infos.get(i).getMobileUrl());
                multiContent.addView(view);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The URL is the tag set in bindContent on the cover image or on an article row.
        String url = (String) v.getTag();
        WebViewActivity.start(context, url);
    }

    @Override
    public final int getBodyLayoutRes() {
        return R.layout.message_item_biz_news_multi;
    }

    @Override
    protected final boolean isBodyCentered() {
        return true;
    }

    /**
     * A hidden avatar also centres the row and hides the select box in selection mode.
     */
    @Override
    protected final boolean isAvatarHidden() {
        return true;
    }
}
