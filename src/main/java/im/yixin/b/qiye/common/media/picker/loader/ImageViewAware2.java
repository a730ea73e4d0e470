/*
 * Adapts an ImageView to Universal Image Loader's ImageAware, so the loader can size its decode
 * and deliver results to the view. The width and height reported to the loader fall back step by
 * step: actual view size, then layout params, then the private max-size fields read by reflection.
 * Every bitmap set through setImageBitmap first goes through StickerImageUtil.addWatermark with
 * the stored text; drawables are set unchanged. Each method returns 0, null or false once the view
 * has been garbage-collected.
 */
package im.yixin.b.qiye.common.media.picker.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import im.yixin.b.qiye.common.media.picker.util.StickerImageUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Wrapper for android {@link ImageView}. Keeps weak reference of View to prevent memory leaks.
 */
public final class ImageViewAware2 implements ImageAware {

    /**
     * Set only by the public constructor and passed to every addWatermark call.
     */
    private       String     watermarkText;
    /**
     * 获取图片的宽、高时，是否使用view的实际size
     */
    protected     boolean             useRealSize;
    protected     Reference<ImageView> viewRef;


    public ImageViewAware2(ImageView imageView, String watermarkText) {
        this(imageView);
        this.watermarkText = watermarkText;
    }

    private ImageViewAware2(ImageView imageView) {
        viewRef = new WeakReference<ImageView>(imageView);
        // Nothing in this class changes useRealSize after this, so the reported size comes from
        // layout params or the max fields.
        useRealSize = false;
    }

    @Override
    public int getWidth() {
        ImageView imageView = viewRef.get();
        int width = 0;
        if (imageView != null) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();

            // The real size is used only when enabled and the layout width is not WRAP_CONTENT.
            if (useRealSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = imageView.getWidth(); // Get actual image width
            }
            // MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to the maxWidth
            // lookup.
            if (width <= 0 && params != null) {
                width = params.width; // Get layout width parameter
            }
            if (width <= 0) {
                width = readIntField(imageView, "mMaxWidth"); // Get maxWidth attribute value
            }
        }
        return width;
    }

    @Override
    public int getHeight() {
        ImageView imageView = viewRef.get();
        int height = 0;
        if (imageView != null) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (useRealSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = imageView.getHeight(); // Get actual image height
            }
            if (height <= 0 && params != null) {
                height = params.height; // Get layout height parameter
            }
            if (height <= 0) {
                height = readIntField(imageView, "mMaxHeight"); // Get maxHeight attribute value
            }
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return null;
    }

    @Override
    public boolean isCollected() {
        // The loader treats a collected view as gone and skips delivery.
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        ImageView imageView = viewRef.get();
        // With the view gone, the wrapper's own identity hash is used, so the id no longer matches
        // the earlier view-based one.
        return imageView == null ? super.hashCode() : imageView.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            // The bitmap is replaced by the watermarked one before display.
            bitmap = StickerImageUtil.addWatermark(bitmap, this.watermarkText);
            imageView.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    /**
     * Reads a private ImageView int field by reflection; any lookup or access failure yields 0.
     */
    private static int readIntField(Object obj, String fieldName) {
        try {
            Field f = ImageView.class.getDeclaredField(fieldName);
            f.setAccessible(true);
            int fieldValue = (Integer) f.get(obj);
            // Only values above 0 and below Integer.MAX_VALUE count, so an unset max gives 0 and
            // the loader gets no size from it.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                return fieldValue;
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
