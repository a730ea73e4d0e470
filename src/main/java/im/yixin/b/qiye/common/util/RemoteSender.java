/*
 * Wraps a module, type and optional payload in a Remote and hands it to the
 * ContactRemoteDispatcher singleton.
 */
package im.yixin.b.qiye.common.util;

import im.yixin.qiye.common.content.ContactRemoteDispatcher;
import im.yixin.qiye.common.content.Remote;

import java.io.Serializable;

public final class RemoteSender {
    public static void sendRemote(int module, int type, Serializable object) {
        Remote remote = new Remote(module, type);
        if (object != null) {
            // A null payload leaves the Remote's object field as constructed.
            remote.object = object;
        }
        RemoteSender.dispatch(remote, false);
    }

    public static void dispatch(final Remote remote, boolean postToMain) {
        // The flag picks the dispatcher's postRemote instead of its direct dispatch.
        if (postToMain) {
            ContactRemoteDispatcher.getInstance().postRemote(remote);
        } else {
            ContactRemoteDispatcher.getInstance().dispatch(remote);
        }
    }
}
