/*
 * Presents a Department as a selectable contact. Its id is the department id, the department name
 * serves as display, real and nick name, and the type it reports is ItemTypes.DEPARTMENT.
 */
package im.yixin.b.qiye.module.contact.model;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ItemTypes;

/**
 * 选择部门
 */
public class DepartmentContact implements IContact {
    private Department department;

    /**
     * Fixed at construction and only read back through isMyDep.
     */
    private boolean isMyDep = false;

    public DepartmentContact(Department department, boolean isMyDep) {
        this.department = department;
        this.isMyDep = isMyDep;
    }

    public boolean isMyDep() {
        return isMyDep;
    }

    public Department getDepartment() {
        return department;
    }

    @Override
    public String getContactId() {
        return department.getDeptId();
    }

    @Override
    public String getDisplayName() {
        return department.getName();
    }

    @Override
    public String getRealName() {
        return department.getName();
    }

    @Override
    public String getNickName() {
        return department.getName();
    }

    @Override
    public int getContactType() {
        return ItemTypes.DEPARTMENT;
    }
}
