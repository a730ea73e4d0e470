/*
 * Keeps a process-wide list of phone contacts loaded through ContactManager and reloads it when
 * the system contacts provider reports a change. The single instance registers a ContentObserver
 * when it is created and starts a background load. Later provider changes trigger refreshContacts
 * on a cached executor and send a remote notification. getContacts returns the cached list, or
 * loads synchronously on the caller's thread while the list is still empty.
 */
package im.yixin.b.qiye.common.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.util.ContactManager;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactCache {
    private static ContactCache instance;
    private Context context;
    private List<TelContact> contacts;
    private ContentObserver observer = null;
    /**
     * Time in milliseconds of the last change that was acted on; it starts at 0, so the first
     * change always passes the 5-second check.
     */
    private long lastChangeTime;
    /**
     * Stays true while a background load runs, so overlapping refresh requests are dropped rather
     * than queued.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    private ContactCache() {
        this.contacts = new ArrayList<>();
        this.context = UserSession.getContext();
        // Callbacks are posted to the main looper, so onChange and its lastChangeTime update run
        // on the UI thread.
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public final void onChange(boolean z) {
                long currentTimeMillis = System.currentTimeMillis();
                // Ignore changes arriving within 5 seconds of the last handled one
                if (currentTimeMillis - ContactCache.this.lastChangeTime >= 5000) {
                    ContactCache.this.lastChangeTime = currentTimeMillis;
                    ContactCache.this.refreshContacts();
                    RemoteSender.sendRemote(3000, 3031, null);
                }
            }
        };
        // notifyForDescendants is true, so edits to any individual contact URI under the contacts
        // table also fire onChange.
        this.context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.observer);
        refreshContacts();
    }

    /**
     * Creates the singleton lazily; the second null check inside the lock stops two threads that
     * both saw null from each building an instance and registering an observer.
     */
    public static ContactCache getInstance() {
        if (instance == null) {
            synchronized (ContactCache.class) {
                if (instance == null) {
                    instance = new ContactCache();
                }
            }
        }
        return instance;
    }

    private void refreshContacts() {
        ExecutorManager.InstanceHolder.getInstance().cachedExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                // If a load is already in progress, this refresh is skipped entirely and the
                // running load supplies the result.
                if (ContactCache.this.loading.compareAndSet(false, true)) {
                    if (ContactCache.this.contacts.size() > 0) {
                        ContactCache.this.contacts = new ArrayList<>();
                    }
                    ContactCache.this.contacts = ContactManager.getInstance(ContactCache.this.context).getContacts();
                    ContactCache.this.loading.set(false);
                }
            }
        });
    }

    public final List<TelContact> getContacts() {
        // A null or empty list counts as not loaded, for example right after construction before
        // the background load finishes, so the caller blocks on a direct load.
        if (this.contacts != null && this.contacts.size() != 0) {
            return this.contacts;
        }
        this.contacts = ContactManager.getInstance(this.context).getContacts();
        return this.contacts;
    }
}
