/*
 * Wraps one list of FavorModel items; the getter returns the stored reference, so changes to it
 * show here.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.favor.model.FavorModel;
import java.io.Serializable;
import java.util.List;

public class FavorListResInfo implements Serializable {

    private List<FavorModel> favors;

    public List<FavorModel> getFavors() {
        return favors;
    }

    public void setFavors(List<FavorModel> favors) {
        this.favors = favors;
    }
}
