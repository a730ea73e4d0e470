package im.yixin.b.qiye.nim.trans;

import im.yixin.qiye.common.content.RemoteContent;

import java.io.Serializable;

/**
 * A business notification that arrived through the IM channel, carried to the screens as a
 * Remote: what and action name the notification, resData holds its parsed message.
 */
@SuppressWarnings("serial")
public class NimTrans extends RemoteContent {

    private final int what;

    private final int action;

    private Serializable resData;

    public NimTrans(int what, int action) {
        this.what = what;
        this.action = action;
    }

    @Override
    public int getWhat() {
        return what;
    }

    @Override
    public int getAction() {
        return action;
    }

    public Serializable getResData() {
        return resData;
    }

    public void setResData(Serializable resData) {
        this.resData = resData;
    }
}
