package im.yixin.b.qiye.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import im.yixin.qiye.common.util.ScreenUtil;

/**
 * Decodes image files: their bounds only, or the pixels, sampled down so large images fit in
 * memory.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /** {width, height} of the image; {0, 0} when it cannot be read. */
    public static int[] getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public static int[] getImageSize(File file) {
        return getImageBounds(file.getPath());
    }

    /** {width, height} of the image, or null when the file is no readable image. */
    public static int[] decodeBounds(File file) {
        int[] bounds = getImageBounds(file.getPath());
        return bounds[0] > 0 && bounds[1] > 0 ? bounds : null;
    }

    /** The sample size that brings the image within the given width and height. */
    public static int calculateScale(String path, int width, int height) {
        int[] bounds = getImageBounds(path);
        return SampleSizeUtil.calcInSampleSize(bounds[0], bounds[1], width, height);
    }

    public static Bitmap decodeSampled(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(sampleSize, 1);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeFile(String path, int sampleSize) {
        return decodeSampled(path, sampleSize);
    }

    public static Bitmap decodeFile(String path) {
        return decodeSampled(path, 1);
    }

    /** The image sampled down to about the given width and height. */
    public static Bitmap decodeScaled(String path, int width, int height) {
        return decodeSampled(path, calculateScale(path, width, height));
    }

    public static Bitmap decode(String path) {
        return decodeFile(path);
    }

    /**
     * @param fitScreen sample the image down to the screen's size
     */
    public static Bitmap decode(String path, boolean fitScreen) {
        if (!fitScreen || ScreenUtil.screenWidth <= 0 || ScreenUtil.screenHeight <= 0) {
            return decode(path);
        }
        return decodeScaled(path, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
    }
}
