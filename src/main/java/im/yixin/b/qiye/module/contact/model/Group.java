/*
 * One section of a contact list: an optional LabelItem head built from the title, plus an item
 * list that is sorted only when needed. add marks the list unsorted, and getItems and getItem sort
 * it with ITEM_ORDER before reading, so callers see sorted items without a sort on every insert.
 * getCount and getItem both put the head at position 0, and getCount counts it only while items
 * exist.
 */
package im.yixin.b.qiye.module.contact.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;

/**
 * 一个分组：可选的标签头和按类型、名字排好的条目
 */
public class Group {

    /**
     * Compares by item type first, then by ContactItem.compareTo when both are contacts; any other
     * pair of the same type compares equal and, since Collections.sort is stable, keeps its
     * insertion order.
     */
    private static final Comparator<BaseContactItem> ITEM_ORDER = new Comparator<BaseContactItem>() {
        @Override
        public int compare(BaseContactItem a, BaseContactItem b) {
            int c = BaseContactItem.compareType(a.getItemType(), b.getItemType());
            if (c != 0) {
                return c;
            }
            if (a instanceof ContactItem && b instanceof ContactItem) {
                return ((ContactItem) a).compareTo((ContactItem) b);
            }
            return 0;
        }
    };

    public final String id;
    public final int order;
    private final LabelItem head;
    private final List<BaseContactItem> items = new ArrayList<BaseContactItem>();
    /**
     * Starts true because an empty list is already in order.
     */
    private boolean sorted = true;

    public Group(String id, int order, String title) {
        this.id = id;
        this.order = order;
        this.head = TextUtils.isEmpty(title) ? null : new LabelItem(title);
    }

    public void add(BaseContactItem item) {
        items.add(item);
        sorted = false;
    }

    public LabelItem getHead() {
        return items.isEmpty() ? null : head;
    }

    public List<BaseContactItem> getItems() {
        sort();
        return items;
    }

    public int getCount() {
        int count = items.size();
        // The head counts only when at least one item exists: 3 items with a head give 4, and 0
        // items give 0.
        return count == 0 ? 0 : count + (head != null ? 1 : 0);
    }

    /**
     * 位置 0 为标签头（若有）
     */
    public BaseContactItem getItem(int index) {
        sort();
        if (head != null) {
            if (index == 0) {
                return head;
            }
            index--;
        }
        // After shifting past the head, an index out of range returns null instead of throwing:
        // with a head and 2 items, index 3 maps to 2 and yields null.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    private void sort() {
        if (!sorted) {
            Collections.sort(items, ITEM_ORDER);
            sorted = true;
        }
    }
}
