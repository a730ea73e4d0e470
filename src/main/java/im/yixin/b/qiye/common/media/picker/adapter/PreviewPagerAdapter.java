package im.yixin.b.qiye.common.media.picker.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.qiye.R;

/**
 * Pages for an image preview: one preview_image_page per image, tagged with its position so the
 * screen can find it (findViewWithTag) and load the image into it. A click on a page goes to
 * the listener. The page that becomes current is handed to the screen to show its image.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    protected final Context context;

    private final List<?> photos;

    private final LayoutInflater inflater;

    private final View.OnClickListener clickListener;

    public PreviewPagerAdapter(Context context, List<?> photos, LayoutInflater inflater,
                               View.OnClickListener clickListener) {
        this.context = context;
        this.photos = photos;
        this.inflater = inflater;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.preview_image_page, container, false);
        page.setTag(Integer.valueOf(position));
        if (clickListener != null) {
            page.setOnClickListener(clickListener);
        }
        container.addView(page);
        return page;
    }

    /** The page the pager now shows: the preview screen loads its image into it. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (context instanceof PreviewUrlOrFileActivity) {
            ((PreviewUrlOrFileActivity) context).showPhotoAt(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
