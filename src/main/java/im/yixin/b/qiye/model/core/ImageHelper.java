/*
 * Wraps the Universal Image Loader singleton for the app. init configures the loader once, with an
 * LRU memory cache, a disk cache in a directory chosen by storage state and a custom downloader,
 * and stores the Context that later calls reuse. Each display method re-runs init with that stored
 * Context before handing work to the loader, so init(Context) must have been called first.
 * displayGif swaps the decoded bitmap for a GIF drawable built from the disk-cached file.
 * loadBitmap checks the memory cache, then the disk cache, and otherwise starts an asynchronous
 * load; the remaining helpers locate cache files and recognise loader URIs.
 */
package im.yixin.b.qiye.model.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import im.yixin.b.qiye.common.download.CustomPathDownloader;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.R;
import pl.droidsonroids.gif.GifDrawableBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageHelper {
    /**
     * Lowercased names of the loader's URI schemes, built on the first isUrl call and reused after
     * that.
     */
    private static List<String> cachedSchemes;

    /**
     * Set by each init call and passed back into init by every display method.
     */
    private static Context context;
    /**
     * Returns true when the loader is already initialised or is set up now, and false only if
     * building the disk cache throws IOException. The configuration is applied once; later calls
     * do not rebuild or change it.
     */
    public static boolean init(Context context) {
        ImageHelper.context = context;
        boolean isSuccessed = true;
        try {
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // A sixth of the heap limit, so a 192 MB maximum gives a memory cache of 32 MB.
                int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 6);
                ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new LruMemoryCache(memoryCacheSize))
                        .diskCache(new LruDiskCache(new File(getCacheDir(context)), new Md5FileNameGenerator(), 0))
                        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                        .imageDownloader(new CustomPathDownloader(context))
                        .build();
                imageLoader.init(configuration);
            }
        } catch (IOException e) {
            isSuccessed = false;
            LogUtil.logVerbose("image_loader", "image loader init failed:" + e.getMessage());
        }
        return isSuccessed;
    }

    /**
     * Guarded so that calling it before init does not touch an uninitialised loader.
     */
    public static void clearMemory() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * Prefers the app image directory on mounted external storage and creates it if missing. It
     * falls back to the app's external "image" files directory only when creating the directory
     * throws. Without mounted external storage it uses internal app storage.
     */
    private static String getCacheDir(Context context) {
        String path = null;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = StoragePaths.getImageDir();
            try {
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                path = null;
            }
            if (null == path) {
                path = context.getExternalFilesDir("image").getAbsolutePath();
            }
        } else {
            path = context.getFilesDir().getAbsolutePath();
        }

        LogUtil.logVerbose("image_loader", "image loader cache path is " + (null == path ? "null" : path));
        return path;
    }

    public static void display(String uri, final ImageView imageView, final boolean isScaleRatio, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
        display(uri, new ImageViewAware(imageView, isScaleRatio), options, imageLoadingListener);
    }

    /**
     * Nothing is shown if init fails.
     */
    public static void display(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
        if (init(context)) {
            ImageLoader.getInstance().displayImage(uri, imageAware, options, imageLoadingListener);
        }
    }

    /**
     * Shows the default picture on failure and no image while loading.
     */
    public static void displayWithPlaceholder(String uri, ImageView imageView) {
        displayGif(uri, imageView, R.drawable.pic_load_default, 0);
    }

    /**
     * Bitmap decoding still runs, but the custom displayer ignores the bitmap. It reads the
     * disk-cache file for uri and sets a GIF drawable built from it, which is why caching on disk
     * is forced. If the file is absent or cannot be read as a GIF, no drawable is set.
     */
    public static void displayGif(final String uri, ImageView imageView, int failImage, int loadImage) {
        if (init(context)) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .displayer(new BitmapDisplayer() {
                        @Override
                        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                            File file = ImageLoader.getInstance().getDiskCache().get(uri);
                            if (file != null) {
                                try {
                                    GifDrawableBuilder gifDrawableBuilder = new GifDrawableBuilder();
                                    gifDrawableBuilder.from(file);
                                    imageAware.setImageDrawable(gifDrawableBuilder.build());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // A resource id of 0 means no image for that state.
            if (failImage != 0) {
                builder.showImageOnFail(failImage);
            }
            if (loadImage != 0) {
                builder.showImageOnLoading(loadImage);
            }
            DisplayImageOptions options = builder.build();
            ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView, false), options, null);
        }
    }

    public static boolean isUrl(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        } else {
            if (cachedSchemes == null) {
                cachedSchemes = new ArrayList<>();
                ImageDownloader.Scheme[] schemes = ImageDownloader.Scheme.values();
                for (ImageDownloader.Scheme scheme : schemes) {
                    cachedSchemes.add(scheme.name().toLowerCase());
                }
            }

            for (String scheme : cachedSchemes) {
                if (uri.toLowerCase().startsWith(scheme)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Caches in both memory and on disk and decodes to RGB_565, which takes 2 bytes per pixel
     * instead of 4.
     */
    private static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Returns null for empty or unrecognised input. The memory cache is searched under the key
     * produced by HeadImageView.getImageUri, and the disk cache under the raw url. On a memory hit
     * it returns the first cached bitmap. On a disk hit it decodes the file synchronously at
     * DEFAULT_SIZE square. On a full miss it starts an asynchronous load and returns null, so a
     * later call can find the result in a cache.
     */
    public static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!isUrl(url)) {
            return null;
        }
        Bitmap ret = null;

        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(HeadImageView.getImageUri(url), ImageLoader.getInstance().getMemoryCache());
        if (bitmaps.size() > 0) {
            LogUtil.logInfo("load_image", "get image from memory cache " );
            ret = bitmaps.get(0);
        } else {
            File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
            if (file == null) {
                LogUtil.logInfo("load_image", "start load image " + url);
                ImageLoader.getInstance().loadImage(url, new ImageSize(HeadImageView.DEFAULT_SIZE, HeadImageView.DEFAULT_SIZE), displayOptions, null);
            } else {
                LogUtil.logInfo("load_image", "get image from disk cache");
                // Wrapping the path as a file URI makes the synchronous load read the local copy
                // rather than download again.
                String fileUri = ImageDownloader.Scheme.FILE.wrap(file.getPath());
                ret = ImageLoader.getInstance().loadImageSync(fileUri, new ImageSize(HeadImageView.DEFAULT_SIZE, HeadImageView.DEFAULT_SIZE));
            }
        }

        return ret;
    }

    /**
     * Builds a path from the cache directory and the MD5 of the uri without checking that the file
     * exists.
     */
    public static File getCacheFile(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return new File(ImageLoader.getInstance().getDiskCache().getDirectory(), Md5Utils.md5(uri));
    }

    /**
     * Asks the disk cache itself, so a null result means nothing is cached for url.
     */
    public static final File getCachedFile(String url) {
        if (url == null) {
            return null;
        }

        return ImageLoader.getInstance().getDiskCache().get(url);
    }

    /**
     * Scales by ratio and uses the loader's default options.
     */
    public static void display(String url, ImageView headView) {
        display(url, headView, null);
    }

    public static void display(String url, ImageView headView, DisplayImageOptions options) {
        display(url, headView, true, options, null);
    }

    /**
     * GIF display with no failure or loading placeholder.
     */
    public static void displayPlain(String url, ImageView headView) {
        displayGif(url, headView, 0, 0);
    }

}
