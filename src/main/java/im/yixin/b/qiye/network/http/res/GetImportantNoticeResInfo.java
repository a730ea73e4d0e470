/*
 * Holds a list of Notice objects and a boolean izSender whose getter is isIzSender; the flag reads
 * false and the list null until set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.work.importantnotice.Notice;
import java.io.Serializable;
import java.util.List;

public class GetImportantNoticeResInfo implements Serializable {

    private boolean izSender;
    private List<Notice> list;

    public boolean isIzSender() {
        return izSender;
    }

    public void setIzSender(boolean izSender) {
        this.izSender = izSender;
    }

    public List<Notice> getList() {
        return list;
    }

    public void setList(List<Notice> list) {
        this.list = list;
    }
}
