/*
 * Writes the chosen departments back into the result Intent as two parallel string lists: ids and
 * display names.
 */
package im.yixin.qiye.module.selector;

import android.content.Intent;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门id名称选择的返回结果处理
 */
public final class DepartmentIdNameHandler implements ResultHandler {
    @Override
    public void handle(Intent intent, List<IContact> selected) {
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (IContact contact : selected) {
            // Every selected entry must be a DepartmentContact. Index i in both lists refers to
            // the same department, and an empty selection yields two empty lists.
            DepartmentContact dep = (DepartmentContact) contact;
            ids.add(dep.getContactId());
            names.add(dep.getDisplayName());
        }
        intent.putStringArrayListExtra("RESULT_DATA_ID", ids);
        intent.putStringArrayListExtra("RESULT_DATA_NAME", names);
    }
}
