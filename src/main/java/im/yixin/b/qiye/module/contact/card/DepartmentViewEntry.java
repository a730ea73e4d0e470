/*
 * A card row that also carries a department id and passes an empty first value to ViewEntry.
 */
package im.yixin.b.qiye.module.contact.card;

public class DepartmentViewEntry extends ViewEntry {

    private String depId;

    public String getDepId() {
        return depId;
    }

    public DepartmentViewEntry(String depId, String title, int viewType, int order) {
        super("", title, viewType, order);
        this.depId = depId;
    }
}
