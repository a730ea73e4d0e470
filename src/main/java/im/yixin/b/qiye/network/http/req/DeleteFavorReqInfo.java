/*
 * Request body listing the ids of the favorites to delete, as a long array.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class DeleteFavorReqInfo implements Serializable {

    private long[] ids;

    public long[] getIds() {
        return ids;
    }

    public void setIds(long[] ids) {
        this.ids = ids;
    }
}
