/*
 * Shows third-party app notices as a card with a title, an optional image and optional content.
 * bindContent stores the attachment's AppAideInfo and fills the views, clearing them all when the
 * info is null. The image loads with shared options that use a loading drawable, a failure
 * drawable and RGB_565 bitmaps. Tapping the image calls previewImage, which reads the stored info.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.session.attachment.AppAideInfoItem;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;
import im.yixin.b.qiye.common.util.LinkSpans;

import java.util.ArrayList;

public class ThirdAppHolder extends BaseMessageItem {

    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;

    /**
     * Replaced on every bind; previewImage does nothing while it is null.
     */
    private AppAideInfo appAideInfo;

    // 图片参数
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnFail(R.drawable.app_aide_pic_failed)
            .showImageOnLoading(R.drawable.im_picture_image_loading)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.message_item_third_app;
    }

    @Override
    protected void bindViews() {
        titleView = (TextView) findItemView(R.id.title);
        imageView = (ImageView) findItemView(R.id.image);
        contentView = (TextView) findItemView(R.id.content);
    }

    @Override
    protected void bindContent() {
        AppAideInfoItem item = (AppAideInfoItem) message.getAttachment();
        // Assigned here for use by previewImage. When the info is null, the views are cleared
        // and nothing else is bound.
        if ((appAideInfo = item.getInfo()) == null) {
            titleView.setText("");
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
            imageView.setOnClickListener(null);
            contentView.setVisibility(View.GONE);
            return;
        }

        titleView.setText(appAideInfo.getHeadTitle());
        // The old image is cleared first. ImageHelper.display is still called when the image URL is
        // empty, but the view is then GONE.
        imageView.setImageResource(0);
        if (TextUtils.isEmpty(appAideInfo.getImg())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        ImageHelper.display(appAideInfo.getImg(), imageView, imageOptions);
        // The layout is refreshed after the image view's visibility and content change.
        refreshLayout();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // previewImage reads appAideInfo at tap time, so it uses the most recently bound
                // info.
                previewImage();
            }
        });

        if (TextUtils.isEmpty(appAideInfo.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            SpannableString span = MoonUtil.identifyFaceExpression(context, contentView,
                    appAideInfo.getContent(), ImageSpan.ALIGN_BASELINE);
            // Links are added after emoticon conversion, working on the span that already holds
            // the emoticon images.
            span = LinkSpans.linkifyLinks(context,span);
            contentView.setText(span);
        }
    }

    @Override
    protected boolean isBodyCentered() {
        return false;
    }

    protected void previewImage() {
        // 点击图片看大图
        if (appAideInfo == null) {
            return;
        }
        // A one-element list, opened at index 0.
        ArrayList<String> pictures = new ArrayList<>(1);
        pictures.add(appAideInfo.getImg());
        PreviewUrlOrFileActivity.startAt(context, pictures, 0);
    }
}
