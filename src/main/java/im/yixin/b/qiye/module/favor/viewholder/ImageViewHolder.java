/*
 * Shows a favorited picture under the shared header by loading the attachment's URL into a single
 * ImageView. A GIF goes through ImageHelper.displayGif; anything else goes through
 * ImageHelper.display with caching options built on each refresh.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.qiye.R;

/**
 * 图片消息ViewHolder
 */
public class ImageViewHolder extends BaseViewHolder {

    private ImageView image;

    @Override
    protected int getResId() {
        return R.layout.item_image_favor;
    }


    @Override
    protected void inflate() {
        super.inflate();
        image = (ImageView) findView(R.id.image);
    }

    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        FileAttachment attachment = this.<FileAttachment>getAttach(data);
        // GIF detection looks only at the attachment's extension. Both branches use the same grey
        // loading colour and default picture.
        if (FileUtil.isGifFile(attachment.getExtension())) {
            ImageHelper.displayGif(attachment.getUrl(), image, R.drawable.pic_load_default, R.color.color_e5e5e5);
        } else {
            // The image is cached in memory and on disk. The grey colour shows while loading, and
            // the default picture is used for an empty URL or a failed load.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.color.color_e5e5e5)
                    .showImageForEmptyUri(R.drawable.pic_load_default)
                    .showImageOnFail(R.drawable.pic_load_default)
                    .build();
            ImageHelper.display(attachment.getUrl(), image, options);
        }

    }
}
