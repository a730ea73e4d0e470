/*
 * Shows a bitmap through two matrices: baseMatrix fits and centres it in the view, and suppMatrix
 * holds the user's zoom and pan on top of that. zoomBy and panBy change suppMatrix, center pulls
 * it back so the image stays centred or covers the view, and applyMatrix combines both into the
 * image matrix. While the scale is above 1.01, an attached ViewPager is asked not to intercept
 * touches, so drags move the image instead of the page. Subclasses supply the gestures.
 */
package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows a bitmap fitted to the view and can scale and move it; inside a
 * ViewPager it keeps the pager from paging while the image is zoomed.
 */
public class BaseZoomableImageView extends ImageView {

    protected static final float MAX_SCALE = 4f;

    /**
     * Fits the bitmap to the view; it is rebuilt whenever the bitmap or the view size changes.
     */
    protected final Matrix baseMatrix = new Matrix();

    /**
     * The user's zoom and pan, relative to the fitted image; its scale is what getScale reports.
     */
    protected final Matrix suppMatrix = new Matrix();

    private final Matrix displayMatrix = new Matrix();

    protected Bitmap bitmap;

    protected ViewPager viewPager;

    protected ZoomCallback zoomCallback;

    public BaseZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public BaseZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public BaseZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setZoomCallback(ZoomCallback callback) {
        this.zoomCallback = callback;
    }

    /** Shows the bitmap fitted to the view, unzoomed. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        // The old zoom is dropped first, so a new bitmap starts unzoomed.
        suppMatrix.reset();
        fitBase();
        applyMatrix();
    }

    public void showBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed on every size change; before
        // layout the size is 0 and the base stays the identity.
        fitBase();
        applyMatrix();
    }

    private void fitBase() {
        baseMatrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1000x500 bitmap in a 500x500 view gets scale 0.5 and is moved down 125 pixels
        // to sit in the vertical centre.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
    }

    /** The zoom over the fitted size (1: not zoomed). */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Only the x scale is read: suppMatrix gets only uniform scales and translations here, so
        // it stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    /** Scales by the factor around the point, within 1 and MAX_SCALE. */
    protected void zoomBy(float factor, float px, float py) {
        float scale = getScale();
        // Example: at 3.0 a pinch factor of 2 asks for 6, which is clamped to 4, so the matrix is
        // scaled by 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, px, py);
        center();
        applyMatrix();
    }

    protected void zoomTo(float scale, float px, float py) {
        zoomBy(scale / getScale(), px, py);
    }

    /** Moves the image, kept covering the view where it is larger than the view. */
    protected void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
        applyMatrix();
    }

    private void center() {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // An axis no wider than the view is centred; a wider one is moved only to close a gap at
        // an edge.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
        if (viewPager != null) {
            // The 1.01 threshold leaves room for float error after zooming back to 1.
            viewPager.requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
    }
}
