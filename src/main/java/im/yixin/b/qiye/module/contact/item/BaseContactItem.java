/*
 * Abstract entry for the contacts list: subclasses supply an item type and a group key, and
 * compareType orders two items by type through plain subtraction.
 */
package im.yixin.b.qiye.module.contact.item;

import java.io.Serializable;

/**
 * 通讯录条目数据
 */
public abstract class BaseContactItem implements Serializable {

    public abstract int getItemType();

    public abstract String belongsGroup();

    protected final int compareType(BaseContactItem o) {
        return compareType(getItemType(), o.getItemType());
    }

    public static int compareType(int a, int b) {
        return a - b;
    }
}
