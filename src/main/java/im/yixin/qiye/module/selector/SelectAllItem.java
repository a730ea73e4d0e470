/*
 * List row for "select all": item type 5, which SelectorGroupStrategy maps to GROUP_SELECT_ALL,
 * with a Checkable holding its state.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;

public final class SelectAllItem extends BaseContactItem implements Comparable {

    public Checkable state;

    public SelectAllItem(Checkable state) {
        this.state = state;
    }

    @Override
    public String belongsGroup() {
        return null;
    }

    @Override
    public int getItemType() {
        return 5;
    }

    @Override
    public int compareTo(Object other) {
        // Always returns -1, so this item compares as smaller than any other.
        return -1;
    }
}
