package im.yixin.b.qiye.common.task;

/**
 * A unit of background work, known by a key, that can be cancelled.
 */
public abstract class BaseTask {

    private String key;

    private volatile boolean isCancel;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    /** Does the work; runs on a worker thread. */
    public abstract void doRun();

    public void cancel() {
        setIsCancel(true);
    }
}
