/*
 * Holds a to-do label as serializable data: id, name and task count. equals and hashCode use the
 * id alone, so a label found in a list or set matches whatever its name or count.
 */
package im.yixin.b.qiye.module.todo.data;

import java.io.Serializable;

/**
 * A to-do label with the number of tasks under it. Labels are equal when their ids are; id 0 is
 * "no label".
 */
public class Label implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int taskNum;

    public Label() {
    }

    public Label(long id, String name, int taskNum) {
        this.id = id;
        this.name = name;
        this.taskNum = taskNum;
    }

    /**
     * Returns a new object on each call, with id 0, which equals any other label whose id is 0.
     */
    public static Label createEmptyLabel() {
        return new Label(0, "无标签", 0);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    @Override
    public boolean equals(Object o) {
        // Name and task count are ignored; null or another type gives false.
        return o instanceof Label && ((Label) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id together, so equal ids give equal hashes as
        // equals requires.
        return (int) (id ^ (id >>> 32));
    }
}
