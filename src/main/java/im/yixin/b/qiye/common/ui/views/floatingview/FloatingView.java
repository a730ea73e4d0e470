/*
 * Shows a call's running time in a small overlay window pinned to the top-right of the screen.
 * show builds one Chronometer on first use, then on every call restarts it from the given base and
 * adds it to the window manager if it is not already there. dismiss stops it and removes it. The
 * shown flag is the shared state that keeps addView and removeView paired, so show may be called
 * again and again without adding the view twice.
 */
package im.yixin.b.qiye.common.ui.views.floatingview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Chronometer;

/**
 * A small window floating over other apps during a call, showing the call's running time at the
 * right edge of the screen until dismissed.
 */
public class FloatingView {

    private final Context context;

    private final WindowManager windowManager;

    private Chronometer chronometer;

    private boolean shown;

    public FloatingView(Context context) {
        // Prefers the application context, so the overlay view does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Shows the window with the time counted from baseTime (a SystemClock.elapsedRealtime base).
     */
    public void show(long baseTime, boolean isAudio) {
        if (chronometer == null) {
            chronometer = new Chronometer(context);
            chronometer.setTextColor(Color.WHITE);
            chronometer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            chronometer.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            chronometer.setPadding(padding, padding, padding, padding);
        }
        // Audio calls get a translucent blue background and others a translucent dark grey; it is
        // set on every show, so a window already on screen changes colour when the call type
        // changes.
        chronometer.setBackgroundColor(isAudio ? 0xCC2D8CF0 : 0xCC333333);
        chronometer.setBase(baseTime);
        chronometer.start();
        // Adding is skipped when there is no window manager or the view is already added, but the
        // base and colour set above still take effect.
        if (!shown && windowManager != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.END | Gravity.TOP;
            // Gravity TOP makes y an offset down from the top edge, here 200 pixels.
            lp.y = 200;
            try {
                windowManager.addView(chronometer, lp);
                shown = true;
            } catch (RuntimeException e) {
                // no overlay permission: nothing is shown
                shown = false;
            }
        }
    }

    /** Redraws the running time. */
    public void refresh() {
        if (chronometer != null) {
            chronometer.invalidate();
        }
    }

    public void dismiss() {
        if (chronometer != null) {
            chronometer.stop();
            if (shown && windowManager != null) {
                try {
                    windowManager.removeView(chronometer);
                } catch (RuntimeException ignored) {
                }
            }
        }
        // Cleared even when removal threw, so the next show adds the view again.
        shown = false;
    }
}
