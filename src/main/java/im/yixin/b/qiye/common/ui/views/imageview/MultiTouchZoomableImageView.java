/*
 * Adds touch gestures to the zoomable image view. Every event goes to a scale detector and a
 * gesture detector, whose callbacks change the zoom through zoomBy, zoomTo and panBy, or report
 * taps, long presses and exits to the ZoomCallback. Zooming and panning act only while imageReady
 * is set. Above a scale of 1.01 the image counts as zoomed: drags pan it and a double tap returns
 * it to 1. At 1 a double tap zooms to 2 and a fast downward fling reports an exit.
 */
package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A zoomable image view driven by touch: pinch to zoom, drag to move, double tap to zoom in or
 * back, tap, long press for the menu, and a fling down on the unzoomed image to leave.
 */
public class MultiTouchZoomableImageView extends BaseZoomableImageView {

    /** When false, dragging does not move the zoomed image. */
    public boolean scrollEnabled = true;

    private ScaleGestureDetector scaleDetector;

    private GestureDetector gestureDetector;

    private boolean imageReady = true;

    private String extension;

    public MultiTouchZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public MultiTouchZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiTouchZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (imageReady) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is needed for the detector to report the taps, scrolls
                // and flings that follow it.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap is confirmed only after the double-tap timeout passes, so a double tap
                // never also reports a single tap.
                if (zoomCallback != null) {
                    zoomCallback.onTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (imageReady) {
                    // The zoom is anchored at the tapped point before recentring. Example: a
                    // double tap at (300, 400) on an unzoomed image zooms to 2 with that point
                    // held in place.
                    zoomTo(getScale() > 1.01f ? 1f : 2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (zoomCallback != null) {
                    zoomCallback.onMenu();
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // An unzoomed image does not pan; at that scale the base class also lets an
                // attached ViewPager intercept touches.
                if (imageReady && scrollEnabled && getScale() > 1.01f) {
                    panBy(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling must be mostly downward, with vertical speed over twice the
                // horizontal, and faster than 2000 pixels per second. Example: vx 500 with vy 2500
                // qualifies, but vy 1800 does not.
                if (getScale() <= 1.01f && velocityY > Math.abs(velocityX) * 2 && velocityY > 2000
                        && zoomCallback != null) {
                    zoomCallback.onExit();
                }
                return true;
            }
        });
    }

    /** The image has loaded, so it may now be zoomed. */
    public void onImageReady() {
        imageReady = true;
    }

    /** The file extension of the image shown (such as "gif"). */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed, so both detectors see the whole gesture.
        return true;
    }
}
