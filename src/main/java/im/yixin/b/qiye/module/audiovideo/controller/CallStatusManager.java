package im.yixin.b.qiye.module.audiovideo.controller;

/**
 * Where the current one-to-one call stands, for the views that show it.
 */
public class CallStatusManager {

    public enum CallStatus {
        NONE, CONNECTING, RING, PEER_BUSY, PEER_REJECT, NO_RESPONSE
    }

    private static final CallStatusManager sInstance = new CallStatusManager();

    private volatile CallStatus status = CallStatus.NONE;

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
    }

    public void reset() {
        status = CallStatus.NONE;
    }
}
