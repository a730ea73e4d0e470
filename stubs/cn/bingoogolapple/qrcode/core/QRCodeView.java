// Stand-in for the bga QR scanner's camera view (cn.bingoogolapple.qrcode, not served by any
// registry). There is no camera here: it is a plain view that keeps the camera and scanning state,
// and a run hands it the text a camera would have read (handScanResult); while scanning, that text
// goes to the delegate, and scanning pauses until it is started again, as after a real read.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    /** The delegate that receives the scanner's results. */
    public interface Delegate {
        /** A code was read; its text. */
        void onScanQRCodeSuccess(String result);

        /** The scene became dark (true) or light again (false). */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /** The camera could not be opened. */
        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the delegate. */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** The scan frame view. */
    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** Opens the camera. */
    public void startCamera() {
        cameraOpen = true;
    }

    /** Closes the camera; scanning stops with it. */
    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
    }

    /** Starts scanning. */
    public void startSpot() {
        spotting = true;
    }

    /** Starts scanning and shows the scan frame. */
    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(VISIBLE);
        spotting = true;
    }

    /** Releases the view: the camera closes and the delegate is dropped. */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** Starts scanning after the given delay in milliseconds. */
    public void startSpotDelay(int delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                spotting = true;
            }
        }, delayMillis);
    }

    /**
     * Hands the view the text that its camera would have read. It reaches the delegate only while
     * the camera is open and scanning; returns whether it did.
     */
    public boolean handScanResult(String text) {
        if (!cameraOpen || !spotting || delegate == null) {
            return false;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(text);
        return true;
    }
}
