/*
 * Serializable data holder for one department with plain getters and setters and no logic; depth,
 * parentId, sort and userNum are stored as given and never checked against each other here.
 */
package im.yixin.b.qiye.module.contact.model;

import java.io.Serializable;

/**
 * 部门（一行 department 表）
 */
public class Department implements Serializable {
    private String deptId;
    /**
     * Refers to the parent's deptId; this class does not check that the parent exists.
     */
    private String parentId;
    private String name;
    private int depth;
    private int sort;
    private int state;
    private long timetag;
    /**
     * A stored number, not counted here from contacts, so nothing in this class ties it to the
     * contacts whose DepInfo names this department.
     */
    private int userNum;
    private int visible;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
