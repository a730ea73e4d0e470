package im.yixin.b.qiye.module.sticker.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.sticker.view.StickerImageView;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Loads sticker images into StickerImageViews through the app's image loader (memory and disk
 * cache). A sticker with an address is fetched from it; a built-in one (no address) is read from
 * the assets under sticker/category/name.suffix. GIFs are shown animated from the disk cache.
 */
public class Loader {

    private static final String TAG = "StickerLoader";

    private static final Loader sInstance = new Loader();

    /**
     * The address each view should show now, so a late answer for a reused view is dropped.
     */
    private final Map<StickerImageView, String> pending = new WeakHashMap<StickerImageView, String>();

    public static Loader getInstance() {
        return sInstance;
    }

    private Loader() {
    }

    /**
     * Loads the sticker into view. While it loads, progress (if any) shows and the view's tag is
     * Boolean.FALSE. With animate a GIF plays; otherwise its first frame shows. With markShown the
     * tag becomes Boolean.TRUE once the image is in the view. With thumbnail the image is decoded
     * at the view's laid-out size rather than in full.
     */
    public void load(StickerImageView view, boolean thumbnail, boolean animate, ProgressBar progress, String category,
                     String name, String url, String suffix, boolean markShown) {
        String uri = uriOf(category, name, url, suffix);
        view.setTag(Boolean.FALSE);
        view.setImageDrawable(null);
        if (TextUtils.isEmpty(uri)) {
            synchronized (pending) {
                pending.remove(view);
            }
            return;
        }
        synchronized (pending) {
            pending.put(view, uri);
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        boolean gif = "gif".equalsIgnoreCase(trimDot(suffix));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(!gif)
                .cacheOnDisk(true)
                .build();
        ImageSize target = null;
        if (thumbnail && view.getLayoutParams() != null && view.getLayoutParams().width > 0
                && view.getLayoutParams().height > 0) {
            target = new ImageSize(view.getLayoutParams().width, view.getLayoutParams().height);
        }
        ImageLoader.getInstance().loadImage(uri, target, options,
                new StickerListener(view, progress, gif && animate, markShown));
    }

    /**
     * The same as load, for sticker messages in a chat.
     */
    public void loadInSession(StickerImageView view, boolean thumbnail, boolean animate, ProgressBar progress,
                              String category, String name, String url, String suffix, boolean markShown) {
        load(view, thumbnail, animate, progress, category, name, url, suffix, markShown);
    }

    private static String trimDot(String suffix) {
        if (suffix == null) {
            return "";
        }
        return suffix.startsWith(".") ? suffix.substring(1) : suffix;
    }

    private static String uriOf(String category, String name, String url, String suffix) {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(name)) {
            return null;
        }
        String ext = trimDot(suffix);
        return "assets://sticker/" + category + "/" + name + (TextUtils.isEmpty(ext) ? "" : "." + ext);
    }

    private boolean isCurrent(StickerImageView view, String uri) {
        synchronized (pending) {
            return TextUtils.equals(pending.get(view), uri);
        }
    }

    private class StickerListener extends SimpleImageLoadingListener {
        private final StickerImageView view;
        private final ProgressBar progress;
        private final boolean playGif;
        private final boolean markShown;

        StickerListener(StickerImageView view, ProgressBar progress, boolean playGif, boolean markShown) {
            this.view = view;
            this.progress = progress;
            this.playGif = playGif;
            this.markShown = markShown;
        }

        @Override
        public void onLoadingComplete(String imageUri, View ignored, Bitmap loadedImage) {
            if (!isCurrent(view, imageUri)) {
                return;
            }
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            boolean shown = false;
            if (playGif) {
                File file = ImageHelper.getCachedFile(imageUri);
                if (file != null && file.exists()) {
                    try {
                        view.setImageDrawable(new GifDrawable(file));
                        shown = true;
                    } catch (Exception e) {
                        LogUtil.logWarn(TAG, "gif decode failed: " + imageUri, e);
                    }
                }
            }
            if (!shown && loadedImage != null) {
                view.setImageBitmap(loadedImage);
                shown = true;
            }
            if (shown && markShown) {
                view.setTag(Boolean.TRUE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View ignored, FailReason failReason) {
            if (!isCurrent(view, imageUri)) {
                return;
            }
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            LogUtil.logWarnMessage(TAG, "sticker load failed: " + imageUri);
        }
    }
}
