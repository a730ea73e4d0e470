/*
 * Fans a Remote out to registered Handlers as Messages whose what is the Remote's what and whose
 * obj is the Remote. filterAndDispatch applies the optional filter first; a null filter accepts
 * everything.
 */
package im.yixin.qiye.common.content;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class RemoteDispatcher {
    /**
     * RemoteReceiver.bind changes this list while locking on it, and snapshotHandlers copies it
     * under that lock.
     */
    List<Handler> handlers = new ArrayList<Handler>();

    public interface RemoteFilter {
        boolean accept(Remote remote);
    }

    private RemoteFilter filter;

    RemoteDispatcher(RemoteFilter filter) {
        this.filter = filter;
    }

    public final void dispatch(Remote remote) {
        // Iterates over a copy, so sending happens outside the lock and handlers can be bound or
        // unbound meanwhile.
        for (Handler handler : snapshotHandlers()) {
            if (handler != null) {
                // A fresh Message per handler, since a queued Message cannot be sent again.
                Message message = new Message();
                message.what = remote.what;
                message.obj = remote;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 必须保证filterAndDispatch方法串行执行
     */
    final synchronized void filterAndDispatch(Remote remote) {
        if (remote == null) {
            return;
        }
        if (filter != null ? filter.accept(remote) : true) {
            dispatch(remote);
        }
    }

      private List<Handler> snapshotHandlers() {
        synchronized (handlers) {
            return new ArrayList<Handler>(handlers);
        }
    }
}
