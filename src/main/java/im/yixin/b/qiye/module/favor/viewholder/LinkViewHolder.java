/*
 * Shows a favorited link share under the shared header as a title, a subtitle and a thumbnail. The
 * title and subtitle go through TextViewUtil.setTextOrHide. The thumbnail is loaded from the
 * share's image URL through ImageHelper.display.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.qiye.R;
import im.yixin.b.qiye.common.util.TextViewUtil;

/**
 * 链接消息ViewHolder
 */

public class LinkViewHolder extends BaseViewHolder {

    private ImageView icon;

    private TextView title;

    private TextView subtitle;


    @Override
    protected int getResId() {
        return R.layout.item_link_favor;
    }


    @Override
    protected void inflate() {
        super.inflate();
        icon = (ImageView) findView(R.id.icon);
        title = (TextView) findView(R.id.title);
        subtitle = (TextView) findView(R.id.subtitle);
    }

    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        UrlShare attach = this.<UrlShare>getAttach(data);
        TextViewUtil.setTextOrHide(title, attach.getTitle());
        // The description is preferred; when it is null or empty the URL is used instead. The
        // subtitle is therefore empty only when both are empty.
        String subStr = attach.getDesc();
        if (TextUtils.isEmpty(subStr)) {
            subStr = attach.getUrl();
        }
        TextViewUtil.setTextOrHide(subtitle, subStr);

        // RGB_565 decodes with two bytes per pixel instead of four and has no alpha channel. A
        // missing or failed image falls back to the link default drawable, with grey showing while
        // it loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.worksns_link_default)
                .showImageForEmptyUri(R.drawable.worksns_link_default)
                .showImageOnLoading(R.color.color_e5e5e5)
                .build();

        ImageHelper.display(attach.getImg(), icon, options);

    }
}
