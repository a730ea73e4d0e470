/*
 * Base row entry for a card, carrying a view type and a sort order, and sorting by order in
 * ascending order.
 */
package im.yixin.b.qiye.module.contact.card;

public class BaseViewEntry implements Comparable<BaseViewEntry> {

    protected int viewType;
    protected int order;

    public BaseViewEntry() {

    }

    public BaseViewEntry(int viewType, int order) {
        this.viewType = viewType;
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int compareTo(BaseViewEntry another) {
        // Subtracts the two orders, so the smaller order sorts first; for example, 3 against 5
        // gives -2.
        return getOrder() - another.getOrder();
    }
}
