package im.yixin.b.qiye.common.media.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import im.yixin.b.qiye.common.media.picker.activity.PickerAlbumPreviewActivity;

/**
 * Pages for previewing picked images, each page sized to the pager.
 */
public class PreviewAdapter extends PreviewPagerAdapter {

    private final int width;

    private final int height;

    public PreviewAdapter(Context context, List<?> photos, LayoutInflater inflater, int width, int height,
                          View.OnClickListener clickListener) {
        super(context, photos, inflater, clickListener);
        this.width = width;
        this.height = height;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = (View) super.instantiateItem(container, position);
        ViewGroup.LayoutParams lp = page.getLayoutParams();
        if (lp != null && width > 0 && height > 0) {
            lp.width = width;
            lp.height = height;
            page.setLayoutParams(lp);
        }
        return page;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (context instanceof PickerAlbumPreviewActivity) {
            ((PickerAlbumPreviewActivity) context).showImage(position);
        }
    }
}
