/*
 * Separator row whose item type and group both come from the caller, so one class serves any
 * separator type in any group.
 */
package im.yixin.b.qiye.module.contact.item;

/**
 * 分割线
 */
public class SeperateItem extends BaseContactItem {
    private final int type;
    private final String group;

    public SeperateItem(int type, String group) {
        this.type = type;
        this.group = group;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public String belongsGroup() {
        return group;
    }
}
