/*
 * Base for Serializable payloads that supply their own what and action codes; toRemote wraps the
 * object itself as a new Remote's payload.
 */
package im.yixin.qiye.common.content;

import java.io.Serializable;

public abstract class RemoteContent implements Serializable {

    private static final long serialVersionUID = -7500306044372122233L;

    public abstract int getWhat();

    public abstract int getAction();

    public Remote toRemote() {
        Remote remote = new Remote();
        remote.what = getWhat();
        remote.action = getAction();
        remote.object = this;
        return remote;
    }
}
