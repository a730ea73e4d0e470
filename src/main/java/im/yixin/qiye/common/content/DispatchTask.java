/*
 * Runnable that passes one Remote to a dispatcher's filterAndDispatch on whatever thread runs it.
 */
package im.yixin.qiye.common.content;

final class DispatchTask implements Runnable {

    final RemoteDispatcher dispatcher;
    final Remote remote;

    DispatchTask(RemoteDispatcher dispatcher, Remote remote) {
        this.dispatcher = dispatcher;
        this.remote = remote;
    }

    @Override
    public void run() {
        dispatcher.filterAndDispatch(remote);
    }
}
