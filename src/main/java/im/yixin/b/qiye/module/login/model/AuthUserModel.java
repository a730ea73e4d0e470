package im.yixin.b.qiye.module.login.model;

import java.io.Serializable;

/**
 * 首次登录时服务器给出的用户资料：姓名及其是否可改（isEdit 1 可改）
 */
public class AuthUserModel implements Serializable {
    private String name;
    private int isEdit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }
}
