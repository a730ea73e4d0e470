package im.yixin.b.qiye.module.todo;

/**
 * A to-do's priority: its value on the task server and its label.
 */
public enum PriorityType {
    NoPriority(0, "无优先级"),
    Low(1, "低"),
    Middle(2, "中"),
    High(3, "高");

    public final int prio;

    public final String title;

    PriorityType(int prio, String title) {
        this.prio = prio;
        this.title = title;
    }

    /**
     * Unknown values are taken as no priority.
     */
    public static PriorityType get(int prio) {
        for (PriorityType type : values()) {
            if (type.prio == prio) {
                return type;
            }
        }
        return NoPriority;
    }
}
