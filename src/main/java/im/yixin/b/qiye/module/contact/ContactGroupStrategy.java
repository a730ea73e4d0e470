/*
 * Maps each group id to a sort order and a title in two HashMaps. Subclasses fill these maps
 * through add or the letter helpers, and callers ask belongs, getOrder and getTitle to place and
 * label items. Registering an id again overwrites its order and title.
 */
package im.yixin.b.qiye.module.contact;

import java.util.HashMap;
import java.util.Map;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;

/**
 * 分组策略：登记分组的 id、次序与标题，并决定条目归属哪个分组
 */
public class ContactGroupStrategy {

    private final Map<String, Integer> orders = new HashMap<String, Integer>();
    private final Map<String, String> titles = new HashMap<String, String>();

    /**
     * 登记分组；次序小的在前，标题为空的分组不显示标签
     */
    protected final void add(String id, int order, String title) {
        // Nothing stops two ids from sharing an order value; the maps only keep the last order and
        // title given for each id.
        orders.put(id, order);
        titles.put(id, title);
    }

    /**
     * 字母分组 A-Z、#，标题即字母
     */
    protected final int addABC(int order) {
        // Example: addABC(0) registers A=0 through Z=25 and #=26, then returns 27, the next free
        // order for a following call.
        for (char c = 'A'; c <= 'Z'; c++) {
            String letter = String.valueOf(c);
            add(letter, order++, letter);
        }
        add("#", order++, "#");
        return order;
    }

    /**
     * 字母分组 A-Z、#，另加无法取首字母的 "?"
     */
    protected final int addABCAndUnknown(int order) {
        // Example: addABCAndUnknown(0) adds "?" at 27 after the letters and returns 28.
        order = addABC(order);
        add("?", order++, "?");
        return order;
    }

    /**
     * 默认按条目自己给出的分组；未登记的分组返回 null
     */
    public String belongs(BaseContactItem item) {
        String group = item.belongsGroup();
        // An item naming no group, or a group never registered, is placed in no group.
        return group != null && orders.containsKey(group) ? group : null;
    }

    public final boolean hasGroup(String id) {
        return orders.containsKey(id);
    }

    /**
     * 未登记的分组排在最前
     */
    public final int getOrder(String id) {
        // A null id also yields Integer.MIN_VALUE, so it sorts before every registered group.
        Integer order = id != null ? orders.get(id) : null;
        return order != null ? order : Integer.MIN_VALUE;
    }

    public final String getTitle(String id) {
        return id != null ? titles.get(id) : null;
    }
}
