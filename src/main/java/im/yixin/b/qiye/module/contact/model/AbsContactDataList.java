/*
 * Base for contact lists that sort items into Group objects keyed by the id a ContactGroupStrategy
 * assigns. Subclasses flatten these groups into positions, indexes and item lists through the
 * abstract methods. add(item) sends each item either to groupNull or to a keyed group created on
 * first use. add(other) sends another list's items back through this list's own strategy, and
 * sortGroups orders groups by ascending order value.
 */
package im.yixin.b.qiye.module.contact.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;

/**
 * 按分组策略归类的条目集合
 */
public abstract class AbsContactDataList {

    protected final ContactGroupStrategy groupStrategy;

    /**
     * 不属于任何登记分组的条目
     */
    protected final Group groupNull;

    protected final Map<String, Group> groupMap = new LinkedHashMap<String, Group>();

    private TextClassifier query;

    public AbsContactDataList(ContactGroupStrategy groupStrategy) {
        this.groupStrategy = groupStrategy;
        // An order of Integer.MIN_VALUE puts the ungrouped bucket first whenever it is sorted with
        // keyed groups, and its null title gives it no label head.
        this.groupNull = new Group(null, Integer.MIN_VALUE, null);
    }

    public abstract int getCount();

    public abstract BaseContactItem getItem(int position);

    public abstract boolean isEmpty();

    public abstract List<BaseContactItem> getItems();

    public abstract Map<String, Integer> getIndexes();

    public abstract void build();

    public abstract AbsContactDataList copy();

    public final TextClassifier getQuery() {
        return query;
    }

    public final void setQuery(TextClassifier query) {
        this.query = query;
    }

    public final void add(BaseContactItem item) {
        if (item == null) {
            return;
        }
        // A null strategy sends every item to groupNull.
        String id = groupStrategy != null ? groupStrategy.belongs(item) : null;
        Group group;
        if (id == null) {
            group = groupNull;
        } else {
            group = groupMap.get(id);
            if (group == null) {
                // Order and title are read from the strategy once, when the first item with this
                // id arrives; the LinkedHashMap keeps first-arrival order until sortGroups runs.
                group = new Group(id, groupStrategy.getOrder(id), groupStrategy.getTitle(id));
                groupMap.put(id, group);
            }
        }
        group.add(item);
    }

    /**
     * 加入另一个集合的全部数据条目（不含分组标签头）
     */
    public final void add(AbsContactDataList other) {
        if (other == null) {
            return;
        }
        // Group.getItems holds data items only, so label heads are not copied; each item is
        // grouped again by this list's strategy, which may differ from the other list's.
        for (BaseContactItem item : other.groupNull.getItems()) {
            add(item);
        }
        for (Group g : other.groupMap.values()) {
            for (BaseContactItem item : g.getItems()) {
                add(item);
            }
        }
    }

    protected final void sortGroups(List<Group> groups) {
        Collections.sort(groups, new Comparator<Group>() {
            @Override
            public int compare(Group a, Group b) {
                // A three-way compare is used because subtracting orders could overflow: MIN_VALUE
                // - 1 wraps to a positive number. Collections.sort is stable, so groups with equal
                // order keep their map order.
                return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
            }
        });
    }
}
