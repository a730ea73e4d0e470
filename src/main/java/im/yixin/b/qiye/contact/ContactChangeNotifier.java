/*
 * Keeps a list of contact-change listeners and passes each list of changed accounts to all of
 * them, in registration order.
 */
package im.yixin.b.qiye.contact;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners which accounts' contact information changed.
 */
public final class ContactChangeNotifier {

    public interface ContactChangeListener {
        void onContactsChanged(List<String> accounts);
    }

    /**
     * Copy-on-write, so a listener may register or unregister during onUserInfoChanged; the
     * running loop works on a snapshot and sees no such change.
     */
    private final List<ContactChangeListener> listeners = new CopyOnWriteArrayList<ContactChangeListener>();

    void register(ContactChangeListener listener) {
        // Null and repeated listeners are ignored, so each registered one is called once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void unregister(ContactChangeListener listener) {
        listeners.remove(listener);
    }

    public void onUserInfoChanged(List<String> accounts) {
        for (ContactChangeListener listener : listeners) {
            listener.onContactsChanged(accounts);
        }
    }
}
