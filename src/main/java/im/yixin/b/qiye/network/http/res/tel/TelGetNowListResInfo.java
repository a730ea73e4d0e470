/*
 * Holds a list of TelGetNowItemResInfo and an int hasMore. Both are set independently, so hasMore
 * is not derived from the list, and the list may be null.
 */
package im.yixin.b.qiye.network.http.res.tel;

import java.io.Serializable;
import java.util.List;

public class TelGetNowListResInfo implements Serializable {

    private List<TelGetNowItemResInfo> list;
    private int hasMore;

    public List<TelGetNowItemResInfo> getList() {
        return list;
    }

    public void setList(List<TelGetNowItemResInfo> list) {
        this.list = list;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }
}
