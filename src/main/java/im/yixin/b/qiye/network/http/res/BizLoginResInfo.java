/*
 * Holds an int isEdit and a name string in a Serializable bean; isEdit reads 0 and name null until
 * set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class BizLoginResInfo implements Serializable {

    private int isEdit;
    private String name;

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
