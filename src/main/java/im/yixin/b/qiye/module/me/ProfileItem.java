/*
 * Profile list row that wraps a field item together with a row type and a sort order.
 */
package im.yixin.b.qiye.module.me;

import im.yixin.b.qiye.module.contact.model.FieldItem;

public final class ProfileItem implements Comparable {

    public int type;
    private int sortOrder;

    @Override
    public int compareTo(Object another) {
        ProfileItem item = (ProfileItem) another;
        if (this.fieldItem.getIsFix() != item.fieldItem.getIsFix())
            return this.fieldItem.getIsFix() - item.fieldItem.getIsFix();
        else {
            return this.sortOrder - item.sortOrder;
        }
    }

    public FieldItem fieldItem;
    public Object extra;

    public ProfileItem(int type, FieldItem fieldItem, int sortOrder) {
        this.type = type;
        this.fieldItem = fieldItem;
        this.sortOrder = sortOrder;
    }

    public ProfileItem(FieldItem value, int sortOrder, Object extra) {
        this.type = 4;
        this.fieldItem = value;
        this.extra = extra;
        this.sortOrder = sortOrder;
    }

}
