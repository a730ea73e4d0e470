package im.yixin.qiye.common.content;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class RemoteDispatcher {
    List<Handler> handlers = new ArrayList<Handler>();

    public interface RemoteFilter {
        boolean accept(Remote object);
    }

    private RemoteFilter filter;

    RemoteDispatcher(RemoteFilter filter) {
        this.filter = filter;
    }

    public final void dispatch(Remote object) {
        for (Handler handler : snapshotHandlers()) {
            if (handler != null) {
                Message message = new Message();
                message.what = object.what;
                message.obj = object;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 必须保证filterAndDispatch方法串行执行
     */
    final synchronized void filterAndDispatch(Remote object) {
        if (object == null) {
            return;
        }
        if (filter != null ? filter.accept(object) : true) {
            dispatch(object);
        }
    }

      private List<Handler> snapshotHandlers() {
        synchronized (handlers) {
            return new ArrayList<Handler>(handlers);
        }
    }
}
