/*
 * Holds a primitive long array, list, so entries cannot be null.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class StickerDeleteResInfo implements Serializable {

    private long[] list;

    public long[] getList() {
        return list;
    }

    public void setList(long[] list) {
        this.list = list;
    }
}
