package im.yixin.b.qiye.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread-safe registry. Null and duplicate registrations are ignored, and every change is made
 * under the list's lock.
 */
public abstract class ObserverRegistry<T> {
    // The list of observers.  An observer may be in the list at most
    // once and will never be null.
    protected final ArrayList<T> mObservers = new ArrayList<T>();

    /**
     * 注册一个观察者.
     *
     * @param observer The observer to register.
     * @See #unregisterObserver
     */
    public void registerObserver(T observer) {
        if (observer == null) {
            return;
        }
        synchronized (mObservers) {
            if (mObservers.contains(observer)) {
                return;
            }
            mObservers.add(observer);
        }
    }

    /**
     * 注销一个观察者
     *
     * @param observer The observer to unregister.
     * @See #registerObserver
     */
    public void unregisterObserver(T observer) {
        if (observer == null) {
            return;
        }
        synchronized (mObservers) {
            // Removes by index so exactly one matching entry is removed, the only one given no
            // duplicates.
            int index = mObservers.indexOf(observer);
            if (index == -1) {
                return;
            }
            mObservers.remove(index);
        }
    }

    /**
     * Remove all registered observer.
     */
    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    /**
     * Get a copy of the observers for asynchronous work.
     *
     */
    protected List<T> getObservers() {
        return getObservers(true);
    }

    /**
     * Get a list of the observers.
     *
     * @param isCopy Whether to return a copy of the observers.
     */
    protected List<T> getObservers(boolean isCopy) {
        if (isCopy) {
            synchronized (mObservers) {
                // The copy is taken under the lock so callers can iterate without holding it, even
                // while observers unregister during notification.
                return new ArrayList<T>(mObservers);
            }
        } else {
            // The live list. Callers must synchronize on it while iterating.
            return mObservers;
        }
    }
}
