/*
 * Bean for one configurable field, with getters and setters. For sorting, items are ordered by
 * their isFix value and then by their sort value.
 */
package im.yixin.b.qiye.module.contact.model;

import java.io.Serializable;

public class FieldItem implements Serializable, Comparable<FieldItem> {
    private int type;
    private String field;
    private String showName;
    private int fieldType;
    private int isShow;
    private int editType;
    private int sort;
    private int isFix;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIsFix() {
        return isFix;
    }

    public void setIsFix(int isFix) {
        this.isFix = isFix;
    }


    @Override
    public int compareTo(FieldItem another) {
        // Lower isFix sorts first: isFix 0 with sort 5 comes before isFix 1 with sort 1, since 0 -
        // 1 = -1 and the sort values are never compared.
        if (this.getIsFix() != another.getIsFix()) {
            return this.getIsFix() - another.getIsFix();
        }
        // Ties on isFix fall back to ascending sort; for example, sort 3 against sort 7 gives -4,
        // and equal values on both fields give 0.
        return this.getSort() - another.getSort();
    }
}
