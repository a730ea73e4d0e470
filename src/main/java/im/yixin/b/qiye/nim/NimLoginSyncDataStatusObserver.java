package im.yixin.b.qiye.nim;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the IM data sync that runs after a login and tells waiting observers once it has
 * completed.
 */
public final class NimLoginSyncDataStatusObserver {

    private static final NimLoginSyncDataStatusObserver instance = new NimLoginSyncDataStatusObserver();

    public static NimLoginSyncDataStatusObserver getInstance() {
        return instance;
    }

    /** null until a sync begins. */
    private LoginSyncStatus syncStatus;

    private final List<Observer<Void>> observers = new ArrayList<Observer<Void>>();

    private final Observer<LoginSyncStatus> loginSyncStatusObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus status) {
            List<Observer<Void>> waiting = null;
            synchronized (NimLoginSyncDataStatusObserver.this) {
                syncStatus = status;
                if (status == LoginSyncStatus.SYNC_COMPLETED) {
                    waiting = new ArrayList<Observer<Void>>(observers);
                    observers.clear();
                }
            }
            if (waiting != null) {
                for (Observer<Void> o : waiting) {
                    o.onEvent(null);
                }
            }
        }
    };

    private NimLoginSyncDataStatusObserver() {
    }

    public void registerLoginSyncDataStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, register);
    }

    public synchronized void reset() {
        syncStatus = null;
        observers.clear();
    }

    public synchronized boolean isSyncOver() {
        return syncStatus == LoginSyncStatus.SYNC_COMPLETED;
    }

    /**
     * @return true when the sync has already completed (the observer is then not kept and the
     * caller goes on itself); false when the observer will be called once it completes
     */
    public synchronized boolean observeSyncDataCompletedEvent(Observer<Void> observer) {
        if (syncStatus == LoginSyncStatus.SYNC_COMPLETED) {
            return true;
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        return false;
    }
}
