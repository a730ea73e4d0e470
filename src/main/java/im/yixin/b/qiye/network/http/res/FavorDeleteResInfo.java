/*
 * Holds a boxed Long array, list, so entries may be null, unlike long[].
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class FavorDeleteResInfo implements Serializable {

    private Long[] list;

    public Long[] getList() {
        return list;
    }

    public void setList(Long[] list) {
        this.list = list;
    }
}
