package im.yixin.b.qiye.module.audiovideo.receiver;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the call screen that a phone call on this device has ended the current audio/video call.
 * The code is the phone state then (1 ringing, 2 off hook).
 */
public class PhoneCallStateObserver {

    public static final class Holder {
        public static final PhoneCallStateObserver INSTANCE = new PhoneCallStateObserver();
    }

    private final List<Observer<Integer>> autoHangUpObservers = new ArrayList<Observer<Integer>>();

    public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
        synchronized (autoHangUpObservers) {
            if (register) {
                if (!autoHangUpObservers.contains(observer)) {
                    autoHangUpObservers.add(observer);
                }
            } else {
                autoHangUpObservers.remove(observer);
            }
        }
    }

    void notifyAutoHangUp(int phoneState) {
        List<Observer<Integer>> copy;
        synchronized (autoHangUpObservers) {
            copy = new ArrayList<Observer<Integer>>(autoHangUpObservers);
        }
        for (Observer<Integer> observer : copy) {
            observer.onEvent(phoneState);
        }
    }
}
