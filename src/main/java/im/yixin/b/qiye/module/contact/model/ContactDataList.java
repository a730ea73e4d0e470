/*
 * Holds contact items in groups. On build, it puts the null-id group and every keyed group into
 * one sorted list that backs flat positional access. build must run before getCount, getItem or
 * getItems, because groups is only assigned there.
 */
package im.yixin.b.qiye.module.contact.model;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人数据集
 */
public class ContactDataList extends AbsContactDataList {

    private List<Group> groups;
    private Map<String, Integer> indexes;

    public ContactDataList(ContactGroupStrategy groupStrategy) {
        super(groupStrategy);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Group group : groups) {
            count += group.getCount();
        }
        return count;
    }

    @Override
    public BaseContactItem getItem(int position) {
        // Positions run across groups in order. With group counts 3 and 5, position 4 misses the
        // first group, then maps to index 1 of the second; a position past the total returns null.
        int from = 0;
        for (Group group : groups) {
            int subStart = position - from, count = group.getCount();
            if (subStart >= 0 && subStart < count) {
                return group.getItem(subStart);
            }
            from += count;
        }
        return null;
    }


    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public List<BaseContactItem> getItems() {
        final List<BaseContactItem> r = new ArrayList<>();
        for (Group group: groups) {
            // Each group contributes its head, when there is one, before its items.
            BaseContactItem head = group.getHead();
            if (head != null) {
                r.add(head);
            }
            r.addAll(group.getItems());
        }
        return r;
    }

    @Override
    public Map<String, Integer> getIndexes() {
        return indexes;
    }

    @Override
    public void build() {
        List<Group> list = new ArrayList<Group>();
        list.add(groupNull);
        list.addAll(groupMap.values());
        sortGroups(list);
        // 单字母分组的起始位置索引
        Map<String, Integer> map = new HashMap<String, Integer>();
        int position = 0;
        for (Group g: list) {
            // Only one-character group ids get an index entry, mapping the letter to the position
            // where its group starts. For example, sorted groups of sizes 2, 3 and 4 with ids
            // null, "A" and "B" give A→2 and B→5.
            if (g.id != null && g.id.length() == 1) {
                map.put(g.id, position);
            }
            position += g.getCount();
        }
        this.groups = list;
        this.indexes = map;
    }

    @Override
    public AbsContactDataList copy() {
        // Returns a new, empty list with the same grouping strategy; no contents are carried over.
        return new ContactDataList(groupStrategy);
    }
}
