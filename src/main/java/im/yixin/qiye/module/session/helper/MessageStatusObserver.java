/*
 * Listens to message status events and drops a message's cached abortable future once its
 * attachment has finished transferring or has failed.
 */
package im.yixin.qiye.module.session.helper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class MessageStatusObserver implements Observer {

    final AbortableFutureCache cache;

    public MessageStatusObserver(AbortableFutureCache cache) {
        this.cache = cache;
    }

    @Override
    public void onEvent(Object o) {
        // Every event object is cast to IMMessage, so any other event type throws a
        // ClassCastException.
        IMMessage msg = (IMMessage) o;
        if (msg.getAttachStatus() == AttachStatusEnum.transferred
                || msg.getAttachStatus() == AttachStatusEnum.fail) {
            cache.removeFuture(msg);
        }
    }
}
