/*
 * Base for main-thread receivers: bind(true) adds this receiver's main-looper Handler to
 * ContactRemoteDispatcher's dispatcher, and bind(false) removes it. Each delivered Remote is
 * passed to onReceive on the main thread.
 */
package im.yixin.qiye.common.content;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 用于集成注册和释放操作
 */
public abstract class RemoteReceiver {

    public abstract void onReceive(Remote object);

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // Messages with no obj are dropped before the cast.
            if (msg == null || msg.obj == null) {
                return;
            }
            onReceive((Remote) msg.obj);
        }
    };

    public void bind(boolean bind) {
        if (bind) {
            RemoteDispatcher dispatcher = ContactRemoteDispatcher.getInstance().dispatcher;
            // Locks the same list that RemoteDispatcher.snapshotHandlers copies under its lock.
            synchronized (dispatcher.handlers) {
                dispatcher.handlers.add(handler);
            }
        } else {
            RemoteDispatcher dispatcher = ContactRemoteDispatcher.getInstance().dispatcher;
            synchronized (dispatcher.handlers) {
                dispatcher.handlers.remove(handler);
            }
        }
    }
}
