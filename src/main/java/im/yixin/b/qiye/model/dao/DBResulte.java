package im.yixin.b.qiye.model.dao;

/**
 * The result of one DBOperation: a row id, a count of changed rows or a Cursor.
 */
public class DBResulte {

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
