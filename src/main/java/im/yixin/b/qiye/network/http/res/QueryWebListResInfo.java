/*
 * Holds two String lists, alist and blist, each with a plain getter and setter; nothing here
 * relates the two lists or removes duplicates.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class QueryWebListResInfo implements Serializable {

    private List<String> alist;
    private List<String> blist;

    public List<String> getAlist() {
        return alist;
    }

    public void setAlist(List<String> alist) {
        this.alist = alist;
    }

    public List<String> getBlist() {
        return blist;
    }

    public void setBlist(List<String> blist) {
        this.blist = blist;
    }
}
