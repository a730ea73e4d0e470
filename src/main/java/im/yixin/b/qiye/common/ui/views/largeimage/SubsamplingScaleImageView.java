package im.yixin.b.qiye.common.ui.views.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import im.yixin.b.qiye.common.image.SampleSizeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Zoomable view of one image file. Once the view has its size, the file is decoded with
 * BitmapFactory, sampled down (inSampleSize) to about the view's size, and cut into tiles of at
 * most TILE_SIZE pixels a side, so that long images still fit a canvas. The image is drawn at
 * {@link #scale} (view pixels per image pixel) from its translation. Pinch zooms, drag pans, a tap
 * calls {@link #onTapListener} and a long press performs the view's long click.
 */
public class SubsamplingScaleImageView extends View {

    /** The minimum-scale types {@link #minimumScaleType} accepts: 1 fits the whole image inside the view, 2 fills the view. */
    public static final List<Integer> VALID_SCALE_TYPES = Arrays.asList(1, 2);

    private static final int TILE_SIZE = 2048;

    /** The decoded tiles, keyed by the sample size they were decoded at. */
    public Map<Integer, List<Tile>> tileMap = new LinkedHashMap<Integer, List<Tile>>();

    /** Maximum scale. */
    public float maxScale = 2.0f;

    /** Minimum-scale type, one of {@link #VALID_SCALE_TYPES}. Call {@link #fitToBounds(boolean)} after changing it on a ready view. */
    public int minimumScaleType = 1;

    /** Duration (ms) of the view's zoom animations. */
    public int zoomDuration = 500;

    /** True once the image is decoded and placed in the view. */
    public boolean ready;

    /** Told when the image is ready and when it is loaded. */
    public OnImageEventListener onImageEventListener;

    /** Told about a single tap. */
    public OnTapListener onTapListener;

    /** View pixels per image pixel. */
    public float scale;

    /** Where the image's top-left corner is, in view pixels. */
    private final PointF vTranslate = new PointF();
    private String path;
    private ScaleAnimation startState;
    private int sWidth;
    private int sHeight;
    private AnimationBuilder anim;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF tileRect = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!ready) {
                    return false;
                }
                vTranslate.offset(-distanceX, -distanceY);
                fitToBounds(true);
                invalidate();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!ready) {
                    return false;
                }
                float newScale = Math.max(getMinScale(), Math.min(maxScale, scale * detector.getScaleFactor()));
                // The image point under the fingers stays under them.
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                vTranslate.set(focusX - (focusX - vTranslate.x) * newScale / scale,
                        focusY - (focusY - vTranslate.y) * newScale / scale);
                scale = newScale;
                fitToBounds(true);
                invalidate();
                return true;
            }
        });
    }

    /**
     * Shows the image, starting in the given state. The file is decoded at the next draw; {@link #ready}
     * is false until then.
     */
    public final void setImage(ImageSource source, ScaleAnimation state) {
        recycleTiles();
        ready = false;
        anim = null;
        path = source.path;
        startState = state;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        sWidth = options.outWidth;
        sHeight = options.outHeight;
        invalidate();
    }

    /** The image's width in pixels. */
    public final int getSWidth() {
        return sWidth;
    }

    /**
     * Brings the scale into [minimum scale, {@link #maxScale}] and the image over the view: along an axis
     * where the image is larger than the view it covers the view edge to edge; where it is smaller it
     * is centred (center) or only kept inside the view.
     */
    public final void fitToBounds(boolean center) {
        scale = Math.max(getMinScale(), Math.min(maxScale, scale));
        limit(vTranslate, scale, center);
    }

    /** The image's rect in view pixels. */
    public final RectF getImageRect() {
        return new RectF(vTranslate.x, vTranslate.y, vTranslate.x + sWidth * scale, vTranslate.y + sHeight * scale);
    }

    /** The part of the view the image covers, in view pixels. */
    public final RectF getVisibleRect() {
        RectF rect = getImageRect();
        if (!rect.intersect(0, 0, getWidth(), getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    /** The scale at which the image fits the view as minimum-scale type {@link #minimumScaleType} asks. */
    public final float getMinScale() {
        float scaleX = getWidth() / (float) sWidth;
        float scaleY = getHeight() / (float) sHeight;
        return minimumScaleType == 2 ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    }

    private void limit(PointF translate, float atScale, boolean center) {
        translate.x = limitAxis(translate.x, sWidth * atScale, getWidth(), center);
        translate.y = limitAxis(translate.y, sHeight * atScale, getHeight(), center);
    }

    private static float limitAxis(float translate, float size, int viewSize, boolean center) {
        if (size <= viewSize) {
            return center ? (viewSize - size) / 2 : Math.max(0, Math.min(viewSize - size, translate));
        }
        return Math.max(viewSize - size, Math.min(0, translate));
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!ready || sWidth * scale <= getWidth()) {
            return false;
        }
        return direction < 0 ? vTranslate.x < 0 : vTranslate.x + sWidth * scale > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (anim != null) {
            if (!anim.interruptible) {
                return true;
            }
            anim = null;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path == null || sWidth <= 0 || sHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!ready) {
            decodeTiles();
            if (path == null) {
                return;
            }
            scale = startState.scale;
            vTranslate.set(-startState.center.x * scale, -startState.center.y * scale);
            fitToBounds(true);
            ready = true;
            if (onImageEventListener != null) {
                onImageEventListener.onReady();
                onImageEventListener.onImageLoaded();
            }
        }
        if (anim != null) {
            if (anim.step()) {
                invalidate();
            } else {
                anim = null;
            }
        }
        for (List<Tile> tiles : tileMap.values()) {
            for (Tile tile : tiles) {
                if (tile.bitmap == null || tile.bitmap.isRecycled()) {
                    continue;
                }
                tileRect.set(vTranslate.x + tile.sRect.left * scale, vTranslate.y + tile.sRect.top * scale,
                        vTranslate.x + tile.sRect.right * scale, vTranslate.y + tile.sRect.bottom * scale);
                canvas.drawBitmap(tile.bitmap, null, tileRect, paint);
            }
        }
    }

    /** Decodes the file sampled to about the view's size and cuts it into tiles. A file that does not decode is dropped. */
    private void decodeTiles() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = SampleSizeUtil.calcInSampleSize(sWidth, sHeight, getWidth(), getHeight());
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            path = null;
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        List<Tile> tiles = new ArrayList<Tile>();
        boolean bitmapIsTile = false;
        for (int y = 0; y < height; y += TILE_SIZE) {
            for (int x = 0; x < width; x += TILE_SIZE) {
                int tileWidth = Math.min(TILE_SIZE, width - x);
                int tileHeight = Math.min(TILE_SIZE, height - y);
                Bitmap part = Bitmap.createBitmap(bitmap, x, y, tileWidth, tileHeight);
                bitmapIsTile |= part == bitmap;
                // The tile's place in image pixels.
                Rect rect = new Rect(x * sWidth / width, y * sHeight / height,
                        (x + tileWidth) * sWidth / width, (y + tileHeight) * sHeight / height);
                tiles.add(new Tile(rect, part));
            }
        }
        if (!bitmapIsTile) {
            bitmap.recycle();
        }
        tileMap.put(options.inSampleSize, tiles);
    }

    private void recycleTiles() {
        for (List<Tile> tiles : tileMap.values()) {
            for (Tile tile : tiles) {
                if (tile.bitmap != null && !tile.bitmap.isRecycled()) {
                    tile.bitmap.recycle();
                }
            }
        }
        tileMap.clear();
    }

    /** Image events. */
    public interface OnImageEventListener {
        /** The image is decoded and placed in the view. */
        void onReady();

        /** The image is loaded and drawn from now on. */
        void onImageLoaded();
    }

    /** A single tap on the view. */
    public interface OnTapListener {
        void onTap();
    }

    /** One tile of the decoded image. */
    public static final class Tile {
        /** The part of the image the tile shows, in image pixels. */
        final Rect sRect;
        /** The tile's pixels. */
        public Bitmap bitmap;

        Tile(Rect sRect, Bitmap bitmap) {
            this.sRect = sRect;
            this.bitmap = bitmap;
        }
    }

    /**
     * Animates the view to a scale with a given image point at the view's top-left corner, as far as
     * the scale range and the bounds allow.
     */
    public final class AnimationBuilder {
        /** Duration in ms. */
        public long duration = 500;
        /** Whether a touch may stop the animation. */
        public boolean interruptible = true;
        private final float toScale;
        private final PointF anchor;
        private float fromScale;
        private float targetScale;
        private final PointF fromTranslate = new PointF();
        private final PointF toTranslate = new PointF();
        private long start;

        /** The byte is not read. */
        public AnimationBuilder(float scale, PointF center, byte unused) {
            toScale = scale;
            anchor = center;
        }

        /** Starts the animation, replacing one that runs. */
        public void start() {
            fromScale = scale;
            fromTranslate.set(vTranslate);
            targetScale = Math.max(getMinScale(), Math.min(SubsamplingScaleImageView.this.maxScale, toScale));
            toTranslate.set(-anchor.x * targetScale, -anchor.y * targetScale);
            limit(toTranslate, targetScale, true);
            start = SystemClock.uptimeMillis();
            anim = this;
            invalidate();
        }

        /** Puts the view in this animation's state for now; false once the animation has ended. */
        boolean step() {
            float t = duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) duration);
            float eased = t * (2 - t);
            scale = fromScale + (targetScale - fromScale) * eased;
            vTranslate.set(fromTranslate.x + (toTranslate.x - fromTranslate.x) * eased,
                    fromTranslate.y + (toTranslate.y - fromTranslate.y) * eased);
            return t < 1f;
        }
    }
}
