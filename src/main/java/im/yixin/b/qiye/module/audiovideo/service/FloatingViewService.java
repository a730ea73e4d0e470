package im.yixin.b.qiye.module.audiovideo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import im.yixin.b.qiye.common.ui.views.floatingview.FloatingView;

/**
 * Holds the small floating call window while the call screen is in the background. The call
 * screen binds to it and gets the window through LocalBinder.
 */
public class FloatingViewService extends Service {

    private FloatingView floatingView;

    public class LocalBinder extends Binder {
        public FloatingView getFloatingView() {
            if (floatingView == null) {
                floatingView = new FloatingView(FloatingViewService.this);
            }
            return floatingView;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (floatingView != null) {
            floatingView.dismiss();
            floatingView = null;
        }
        super.onDestroy();
    }
}
