/*
 * Search result row that carries only the item type the caller passes; belongsGroup always returns
 * null.
 */
package im.yixin.b.qiye.module.contact.search;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;

/**
 * 搜索结果里的"更多"行（-3 更多联系人、-4 更多群、-7 云搜索）
 */
public class MoreItem extends BaseContactItem {
    private final int type;

    public MoreItem(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public String belongsGroup() {
        return null;
    }
}
