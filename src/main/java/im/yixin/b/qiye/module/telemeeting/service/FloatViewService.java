/*
 * Puts one floating button in an overlay window and reopens the telephone meeting when it is
 * tapped. Callers bind to get the instance through the binder and then call showFloat or
 * hideFloat. nowId is the meeting to reopen and can be set by a start intent, a bind intent,
 * setNowId or showFloat. A tap removes the overlay and starts TelNowActivity, and onDestroy
 * removes any overlay still shown.
 */
package im.yixin.b.qiye.module.telemeeting.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import im.yixin.b.qiye.module.telemeeting.TelNowActivity;
import im.yixin.qiye.R;

/**
 * Keeps a small floating button over other screens while the user is in an ongoing telephone
 * meeting; tapping it goes back to the meeting.
 */
public class FloatViewService extends Service {

    /**
     * A local binder: callers in the same process get the service object itself and call its
     * methods directly.
     */
    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    private final IBinder binder = new FloatViewServiceBinder();

    private WindowManager windowManager;

    private View floatView;

    /**
     * The meeting id read when the button is tapped, not when it was made, so the last value set
     * by any path wins.
     */
    private long nowId;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("arg_now_id")) {
            // Only an intent carrying the extra changes the id; other intents leave the current
            // one.
            nowId = intent.getLongExtra("arg_now_id", nowId);
        }
        // The system does not recreate the service by itself after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.hasExtra("arg_now_id")) {
            nowId = intent.getLongExtra("arg_now_id", nowId);
        }
        return binder;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    /**
     * Shows the floating button for the meeting nowId (once; a second call only changes the
     * meeting it opens).
     */
    public void showFloat(long nowId) {
        this.nowId = nowId;
        // A non-null floatView means the overlay is already shown, so a second call only updates
        // nowId.
        if (floatView != null) {
            return;
        }
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.tel_pic_appointment);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed first so it does not stay over the meeting screen that is
                // being opened.
                hideFloat();
                Intent intent = new Intent(FloatViewService.this, TelNowActivity.class);
                intent.putExtra(TelNowActivity.ARG_NOWID, FloatViewService.this.nowId);
                // Needed because the activity is started from a service context, which has no task
                // of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pinned to the end edge, vertically centered.
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(view, lp);
        floatView = view;
    }

    public void hideFloat() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            // Cleared so a later showFloat builds and adds a new view.
            floatView = null;
        }
    }

    @Override
    public void onDestroy() {
        hideFloat();
        super.onDestroy();
    }
}
