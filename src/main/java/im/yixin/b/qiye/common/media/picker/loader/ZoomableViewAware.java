/*
 * Adapts a BaseZoomableImageView to Universal Image Loader's ImageAware, holding the view weakly.
 * The loader gets the view's current width and height as the target size and FIT_INSIDE as the
 * scale type. Results are handed to the view's setBitmap; a drawable is first drawn into a new
 * bitmap of its intrinsic size. Once the view is collected, sizes are 0, the scale type is null
 * and nothing is set.
 */
package im.yixin.b.qiye.common.media.picker.loader;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import im.yixin.b.qiye.common.ui.views.imageview.BaseZoomableImageView;
import im.yixin.qiye.common.util.ScreenUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ZoomableViewAware implements ImageAware {

    private boolean useRealSize;
    protected Reference<BaseZoomableImageView> viewRef;
    /**
     * Both constructors go through here and leave useRealSize false.
     */
    private ZoomableViewAware(BaseZoomableImageView imageView, byte unused) {
        useRealSize = false;
        viewRef = new WeakReference<BaseZoomableImageView>(imageView);
    }
    public ZoomableViewAware(BaseZoomableImageView imageView) {
        this(imageView, (byte) 0);
    }
    @Override
    public final int getWidth() {
        BaseZoomableImageView imageView = viewRef.get();
        if (imageView != null) {
            if (useRealSize) {
                // Example: with ScreenUtil.screenWidth 1080 the loader would be asked for 8640
                // pixels.
                return ScreenUtil.screenWidth*8;
            } else {
                // Before layout this is 0.
                return imageView.getWidth();
            }
        } else {
            return 0;
        }
    }
    @Override
    public final int getHeight() {
        BaseZoomableImageView imageView = viewRef.get();
        if (imageView != null) {
            if (useRealSize) {
                return ScreenUtil.screenHeight*8;
            } else {
                return imageView.getHeight();
            }
        } else {
            return 0;
        }
    }
    @Override
    public final ViewScaleType getScaleType() {
        BaseZoomableImageView zoomableImageView = viewRef.get();
        if (zoomableImageView != null) {
            // The scale type is fixed rather than read from the view.
            return ViewScaleType.FIT_INSIDE;
        } else {
            return null;
        }
    }
    @Override
    public final View getWrappedView() {
        return viewRef.get();
    }
    @Override
    public final boolean isCollected() {
        return viewRef.get() == null;
    }
    @Override
    public final int getId() {
        BaseZoomableImageView zoomableImageView = viewRef.get();
        return zoomableImageView == null ? super.hashCode() : zoomableImageView.hashCode();
    }
    @Override
    public final boolean setImageDrawable(Drawable drawable) {
        BaseZoomableImageView zoomableImageView = viewRef.get();
        if (zoomableImageView != null) {
            // Transparent drawables get ARGB_8888 to keep alpha; opaque ones use RGB_565, which
            // takes half the memory per pixel.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            // The bounds must match the bitmap, or draw would paint at the drawable's old bounds.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            zoomableImageView.setBitmap(bitmap);
            return true;
        } else {
            return false;
        }
    }
    @Override
    public final boolean setImageBitmap(Bitmap bitmap) {
        BaseZoomableImageView zoomableImageView = viewRef.get();
        if (zoomableImageView != null) {
            // The bitmap is passed to the view as is, without copying or watermarking.
            zoomableImageView.setBitmap(bitmap);
        }
        return false;
    }
}
