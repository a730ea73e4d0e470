/*
 * Holds one immutable row of a card page: a title, a value and an optional extra value, with the
 * view type and order passed up to BaseViewEntry.
 */
package im.yixin.b.qiye.module.contact.card;

/**
 * 名片页的一行：标题、值，以及可选的附加值（如可拨打的完整号码）
 */
public class ViewEntry extends BaseViewEntry {

    private final String title;
    private final String value;
    private final String extValue;

    public ViewEntry(String title, String value, int viewType, int order) {
        // Leaves extValue null, so callers of getExtValue must handle a missing extra value.
        this(title, value, null, viewType, order);
    }

    public ViewEntry(String title, String value, String extValue, int viewType, int order) {
        super(viewType, order);
        this.title = title;
        this.value = value;
        this.extValue = extValue;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getExtValue() {
        return extValue;
    }
}
