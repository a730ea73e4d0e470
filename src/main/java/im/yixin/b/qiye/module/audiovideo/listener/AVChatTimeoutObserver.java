package im.yixin.b.qiye.module.audiovideo.listener;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Ends a call nobody answers: from registration, an incoming call rings for at most 55 s and an
 * outgoing call waits at most 45 s; then the observers hear the timeout. Unregistering (the call
 * was answered or ended) stops the clock.
 */
public class AVChatTimeoutObserver {

    public static final class Holder {
        public static final AVChatTimeoutObserver INSTANCE = new AVChatTimeoutObserver();
    }

    private static final long INCOMING_TIMEOUT_MS = 55 * 1000;
    private static final long OUTGOING_TIMEOUT_MS = 45 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Observer<Integer>> observers = new ArrayList<Observer<Integer>>();

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            List<Observer<Integer>> copy;
            synchronized (observers) {
                copy = new ArrayList<Observer<Integer>>(observers);
            }
            for (Observer<Integer> observer : copy) {
                observer.onEvent(0);
            }
        }
    };

    public void observe(Observer<Integer> observer, boolean register, boolean incoming) {
        synchronized (observers) {
            if (register) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            } else {
                observers.remove(observer);
            }
        }
        handler.removeCallbacks(timeout);
        if (register) {
            handler.postDelayed(timeout, incoming ? INCOMING_TIMEOUT_MS : OUTGOING_TIMEOUT_MS);
        }
    }
}
