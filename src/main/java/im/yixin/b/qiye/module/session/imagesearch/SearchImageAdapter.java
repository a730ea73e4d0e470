/*
 * Grid adapter for image-message search results with sticky headers. Each SearchImageItem pairs a
 * header label and a header id with an image message. getHeaderId and getHeaderView give the
 * sticky-header grid its sections, and getView shows the message's thumbnail or, for an expired
 * message whose thumbnail file is gone, an invalid-file tip. Bitmaps come from the image loader's
 * memory cache when present and are otherwise loaded by the loader.
 */
package im.yixin.b.qiye.module.session.imagesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.b.qiye.common.ui.views.headergridview.StickyHeaderAdapter;
import im.yixin.b.qiye.common.ui.views.widget.EqualsWHLinearLayout;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.R;

import java.util.List;

public final class SearchImageAdapter extends BaseAdapter implements StickyHeaderAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference, so changes to it show after notifyDataSetChanged.
     */
    protected List<SearchImageItem> items;
    protected LayoutInflater inflater;
    protected GridView gridView;

    public SearchImageAdapter(Context context, List<SearchImageItem> items, GridView gridView) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.gridView = gridView;
    }

    @Override
    public long getHeaderId(int position) {
        // Items with equal headerId form one section; the constructor never sets headerId, so it
        // stays 0 unless the caller assigns it.
        return items.get(position).headerId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Inflates once per recycled view and keeps the holder in the view's tag, so later calls
        // only rebind text.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.search_img_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.headerText.setText(items.get(position).header);
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder2 holder;
        if (convertView == null) {
            holder = new ImageViewHolder2();
            convertView = inflater.inflate(R.layout.search_img_item, parent, false);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.invalidTipLayout = (EqualsWHLinearLayout) convertView.findViewById(R.id.ll_invalid_tip);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder2) convertView.getTag();
        }


        IMMessage message = items.get(position).message;
        // Every item's message must carry an ImageAttachment, or this cast fails.
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        // An expired message still shows its thumbnail if the thumbnail file exists; only when
        // that file is missing as well does the tip replace the image.
        if (FileUtil.isFileExpired(message)) {
            if (!FileCopier.isFileExists(attachment.getThumbPath())) {
                holder.thumbView.setVisibility(View.GONE);
                holder.invalidTipLayout.setVisibility(View.VISIBLE);
                return convertView;
            }
        }
        // Both visibilities are reset because a recycled view may have last shown the tip.
        holder.invalidTipLayout.setVisibility(View.GONE);
        holder.thumbView.setVisibility(View.VISIBLE);


        String path = null;
        String url = null;
        // Prefers the thumbnail path and falls back to the full image path when it is empty.
        if (TextUtils.isEmpty(attachment.getThumbPath())) {
            path = attachment.getPath();
        } else {
            path = attachment.getThumbPath();
        }
        url = attachment.getUrl();
        holder.thumbView.setTag(path);
        // Clears the old bitmap and sets a grey background so a recycled cell shows no previous
        // image while loading.
        holder.thumbView.setBackgroundColor(context.getResources().getColor(R.color.color_e5e5e5));
        holder.thumbView.setImageBitmap(null);

        // 先查内存缓存，没有再加载
        final String imageKey = TextUtils.isEmpty(path) ? url : "file://" + path;
        Bitmap image = ImageLoader.getInstance().getMemoryCache().get(imageKey);
        if (image != null) {
            holder.thumbView.setImageBitmap(image);
        } else {
            // The loader fills the view when it has the bitmap.
            ImageLoader.getInstance().displayImage(imageKey, holder.thumbView);
        }

        return convertView;
    }

    public static final class HeaderViewHolder {
        public TextView headerText;
    }

    public static final class ImageViewHolder2 {
        public ImageView thumbView;
        public EqualsWHLinearLayout invalidTipLayout;
    }



    /**
     * One grid cell: the header text and message come from the constructor, and headerId is set
     * separately.
     */
    public static final class SearchImageItem {
        public String header;
        public IMMessage message;
        public int headerId;

        public SearchImageItem(String header, IMMessage message) {
            this.header = header;
            this.message = message;
        }
    }

}
