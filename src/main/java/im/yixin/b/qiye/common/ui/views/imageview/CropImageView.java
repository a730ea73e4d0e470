/*
 * Lets the user move and pinch a bitmap under a fixed crop frame and exports the framed part as
 * JPEG. Gestures go through the base class's zoomBy and panBy, onDraw dims everything outside
 * cropRect, and crop maps that same frame back through the inverse image matrix into bitmap
 * pixels. maxOutputWidth and maxOutputHeight set both the frame's aspect and the largest output
 * size; both are read each time the frame is drawn or cut.
 */
package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a bitmap under a crop frame (centred, with the aspect of maxOutputWidth to
 * maxOutputHeight); the user moves and zooms the image, and the part inside the frame is cut out,
 * scaled down to at most maxOutputWidth x maxOutputHeight.
 */
public class CropImageView extends BaseZoomableImageView {

    public int maxOutputWidth;

    public int maxOutputHeight;

    private final Paint dimPaint = new Paint();

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ScaleGestureDetector scaleDetector;

    private GestureDetector gestureDetector;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // zoomBy keeps the zoom between 1 and MAX_SCALE and recentres the image.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector see the scroll events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector reports distances as the last position minus the current one, so
                // they are negated to move the image with the finger.
                panBy(-distanceX, -distanceY);
                return true;
            }
        });
    }

    /** The crop frame in view coordinates. */
    private RectF cropRect() {
        float w = getWidth();
        float h = getHeight();
        // Without both output sizes the frame is square. Example: a 1000x800 view with 400x300
        // output gives frameW 900 and frameH 675, which is under 720, so the frame is 900x675 at
        // (50, 62.5).
        float ratio = maxOutputWidth > 0 && maxOutputHeight > 0 ? (float) maxOutputWidth / maxOutputHeight : 1f;
        float frameW = w * 0.9f;
        float frameH = frameW / ratio;
        if (frameH > h * 0.9f) {
            frameH = h * 0.9f;
            frameW = frameH * ratio;
        }
        return new RectF((w - frameW) / 2f, (h - frameH) / 2f, (w + frameW) / 2f, (h + frameH) / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed, so the moves that follow keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = cropRect();
        Path outside = new Path();
        // Even-odd filling of the view rect plus the frame rect leaves the inside of the frame
        // unfilled, so only the outside is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    /** The part of the bitmap inside the frame, scaled to the output size; null without bitmap. */
    private Bitmap crop() {
        if (bitmap == null || getWidth() == 0) {
            return null;
        }
        Matrix inverse = new Matrix();
        // A singular matrix, such as one with scale 0, has no inverse, and then no crop is made.
        if (!getImageMatrix().invert(inverse)) {
            return null;
        }
        RectF src = cropRect();
        inverse.mapRect(src);
        // The rounded bounds are clipped to the bitmap, since the frame can reach past the image
        // where the image is smaller than the frame.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(bitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(src.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        // Only crops that are too large are scaled; smaller ones keep their size. Example: a
        // 1200x900 crop with a 400x300 maximum gets scale 1/3 and becomes 400x300.
        if (maxOutputWidth > 0 && maxOutputHeight > 0
                && (cropped.getWidth() > maxOutputWidth || cropped.getHeight() > maxOutputHeight)) {
            float scale = Math.min((float) maxOutputWidth / cropped.getWidth(), (float) maxOutputHeight / cropped.getHeight());
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        return cropped;
    }

    /** Writes the cropped image as JPEG to the path. */
    public boolean saveCroppedImage(String path) {
        Bitmap cropped = crop();
        if (cropped == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Returns what compress returns; a path that cannot be opened ends in the IOException
            // branch.
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The cropped image as JPEG bytes, or null. */
    public byte[] getCroppedImageData() {
        Bitmap cropped = crop();
        if (cropped == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Lets go of the bitmap. */
    public void release() {
        setImageBitmap(null);
        // Clears both the shown drawable and the field that crop reads, so crops after this return
        // null.
        bitmap = null;
    }
}
