package im.yixin.b.qiye.module.audiovideo.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Where the current one-to-one call stands, for the views that show it. Views are held weakly,
 * so a closed call screen's views drop out.
 */
public class CallStatusManager {

    public interface Listener {
        void onStatus(CallStatus status);
    }

    public enum CallStatus {
        NONE, CONNECTING, RING, PEER_BUSY, PEER_REJECT, NO_RESPONSE
    }

    private static final CallStatusManager sInstance = new CallStatusManager();

    private volatile CallStatus status = CallStatus.NONE;

    private final Set<Listener> listeners = Collections.newSetFromMap(new WeakHashMap<Listener, Boolean>());

    public static CallStatusManager getInstance() {
        return sInstance;
    }

    private CallStatusManager() {
    }

    public CallStatus getStatus() {
        return status;
    }

    public void setStatus(CallStatus status) {
        this.status = status;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatus(status);
        }
    }

    public void observe(Listener listener) {
        listeners.add(listener);
    }

    public void reset() {
        status = CallStatus.NONE;
    }
}
