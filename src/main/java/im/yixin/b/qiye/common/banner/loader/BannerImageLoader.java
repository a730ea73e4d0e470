package im.yixin.b.qiye.common.banner.loader;

import android.widget.ImageView;

import im.yixin.b.qiye.model.core.ImageHelper;

/**
 * Loads a banner image (a URL or a drawable:// URI) into its view.
 */
public class BannerImageLoader {

    public void displayImage(Object uri, ImageView imageView) {
        ImageHelper.display(String.valueOf(uri), imageView);
    }
}
