/*
 * Request body for adding a collected sticker: a boxed Long id, which may be left null, and an
 * info string.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class AddCollectStickerReqInfo implements Serializable {

    private Long id;
    private String info;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
