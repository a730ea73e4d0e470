package im.yixin.b.qiye.module.todo;

/**
 * The labels the client adds to the user's own labels in the label drawer; their ids are negative
 * so they never clash with the server's.
 */
public enum SystemLabelType {
    All(-1, "全部待办"),
    OutOfDate(-2, "已逾期"),
    Done(-3, "已完成");

    public final long id;

    public final String name;

    SystemLabelType(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static boolean isSystemLabel(long id) {
        for (SystemLabelType type : values()) {
            if (type.id == id) {
                return true;
            }
        }
        return false;
    }
}
