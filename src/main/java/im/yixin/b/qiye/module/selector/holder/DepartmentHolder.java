/*
 * Binds a department row in the selector: the name, a drill-in view that reports the department to
 * the adapter's click listener, and an optional second line with child-department and member
 * counts. Whether the drill-in is dimmed depends on selection, the adapter's confirmRequired flag,
 * the ContactTreeCache node and the visible child departments from DepartmentDataCache. Counts are
 * shown only when SHOW_CONTACTS_NUMBER is 1, and the drill-in is hidden whenever a query text is
 * set. bindSelectState hides the checkbox while browsing in multi-select mode.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.module.selector.adapter.SelectorAdapter;
import im.yixin.qiye.R;

import java.util.Iterator;
import java.util.List;

/**
 * 部门
 */
public class DepartmentHolder extends SelectItemViewHolder {

    @Override
    protected final void bindSelectState(ContactDataAdapter adapter, int position, ContactItem item) {
        // Copies the adapter's multiSelect flag into the inherited selectMode field; the cast
        // requires a SelectorAdapter.
        selectMode = ((SelectorAdapter)adapter).multiSelect;
        boolean inSearch = hasQuery(adapter);
        // The checkbox is hidden only in multi-select without a query; single-select or search
        // falls back to the base binding.
        if(selectMode && !inSearch){
            checkBox.setVisibility(View.GONE);
        }else {
            super.bindSelectState(adapter,position,item);
        }
    }

    @Override
    protected final void bindContact(final ContactDataAdapter adapter, final int position,ContactItem item) {
        headImage.setVisibility(View.GONE);
        final DepartmentContact departmentContact = (DepartmentContact) item.getContact();
        final SelectorAdapter selectorAdapter = (SelectorAdapter) adapter;
        // A selected department starts with its drill-in dimmed and disabled; the checks below can
        // only dim it further and never re-enable it.
        boolean selected = selectorAdapter.isItemSelected(position);

        //点击进入子部门
        subDepartmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read from the adapter at click time, so it can be set after
                // binding; a null listener makes the click do nothing.
                SelectorAdapter.DepartmentClickListener clickListener = selectorAdapter.departmentClickListener;
                if (clickListener != null) {
                    clickListener.onDepartmentClick(departmentContact.getDepartment());
                }
            }
        });

        rightText.setGravity(Gravity.CENTER);
        setDimmed(selected);
        subDepartmentView.setVisibility(View.VISIBLE);
        nameText.setText(departmentContact.getDisplayName());

        Department department = departmentContact.getDepartment();
        // May be null when the department has no node in ContactTreeCache; the dimming and the
        // count text each handle that case separately.
        Node node = ContactTreeCache.getInstance().getNode(department.getDeptId());

        // With confirmRequired set, the drill-in is disabled for the user's own department and for
        // any department found to have no child departments.
        final boolean expandable = selectorAdapter.confirmRequired;
        if (expandable) {
            //如果是我的部门节点
            if (departmentContact.isMyDep()) {
                setDimmed(true);
            } else {
                if (node == null) {
                    // Without a tree node, child department ids come from DepartmentDataCache;
                    // null or empty means there are no children.
                    List<String> dIds = DepartmentDataCache.getInstance().getChildDepartmentIds(department.getDeptId());
                    if (dIds == null || dIds.isEmpty()) {
                        setDimmed(true);
                    } else {
                        //对部门可见权限进行过滤
                        Iterator<String> it = dIds.iterator();
                        // Ids of departments not visible to the user are removed from this list;
                        // if all are removed, the department is treated as childless.
                        while (it.hasNext()) {
                            if (!VisiblePermissionHelper.isDepartVisible(it.next(), false)) {
                                it.remove();
                            }
                        }
                        if (dIds.isEmpty()) {
                            setDimmed(true);
                        }
                    }
                } else if (node.getChildDepNum() == 0) {
                    setDimmed(true);
                }
            }
        }
        if (FNPreferences.SHOW_CONTACTS_NUMBER.getInt(0) == 1) {
            secondTitle.setVisibility(View.VISIBLE);
            // Without a node there are no per-node counts. The row shows the no-children text when
            // expandable, or the department's own user count otherwise, and the method returns
            // after applying the search check.
            if (node == null) {
                if (expandable) {
                    secondTitle.setText(context.getString(R.string.no_child_department));
                } else {
                    secondTitle.setText(context.getString(R.string.department_number_no_dep, department.getUserNum()));
                }
                secondTitle.setVisibility(View.VISIBLE);
                //搜索状态下,不展示
                if(selectorAdapter.getQuery()!=null
                        && !TextUtils.isEmpty(selectorAdapter.getQuery().text)) {
                    subDepartmentView.setVisibility(View.GONE);
                }
                return;
            }

            // All three stored time tags must be nonzero before node counts are used; if any is 0,
            // the department's own user count is used instead.
            boolean timetagsReady = FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0) != 0L
                    && FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0) != 0L
                    && FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.getLong(0) != 0L;

            //全量下载完成, 并且可见性信息已经下载过, 读取node表中的人数
            int num = timetagsReady ? node.getChildContactsNum() + node.getChildUsersNum() : department.getUserNum();
            // Example: a node with 3 child contacts and 12 child users gives num 15 when the tags
            // are ready. childDepartmentNum is used only in the count texts.
            int childDepartmentNum = node.getChildDepNum();

            // With confirmRequired only the child-department count is shown; without it, the
            // member count num is included as well.
            if (expandable) {
                if (departmentContact.isMyDep()) {
                    secondTitle.setText(context.getString(R.string.department_my));
                } else {
                    if(node.getChildDepNum()>0) {
                        secondTitle.setText(context.getString(R.string.child_department_number, childDepartmentNum));
                    } else {
                        secondTitle.setText(context.getString(R.string.no_child_department));
                    }
                }
            } else {
                //如果是我的部门节点
                if (departmentContact.isMyDep()) {
                    // The user's own department shows its label with the member count and no
                    // child-department count.
                    secondTitle.setText(context.getString(R.string.department_my_num, num));
                } else {
                    if(node.getChildDepNum()>0) {
                        // Both counts are passed to the format string, child departments first and
                        // members second.
                        secondTitle.setText(context.getString(R.string.department_number, childDepartmentNum, num));
                    } else {
                        secondTitle.setText(context.getString(R.string.department_number_no_dep, num));
                    }
                }
            }
        } else {
            // With counts turned off, only the user's own department keeps a second line.
            if (departmentContact.isMyDep()) {
                secondTitle.setVisibility(View.VISIBLE);
                secondTitle.setText(context.getString(R.string.department_my));
            } else {
                secondTitle.setVisibility(View.GONE);
            }
        }
        //搜索状态下,不展示
        if(selectorAdapter.getQuery()!=null
                && !TextUtils.isEmpty(selectorAdapter.getQuery().text)) {
            // Hidden during search even if the dimming above left it enabled; the early return in
            // the no-node branch repeats this check for that path.
            subDepartmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Dimmed means a half-transparent icon and a disabled drill-in view, so its click listener
     * does not fire; false restores full opacity and enables the view.
     */
    private void setDimmed(boolean b) {
        if (b) {
            iconSub.setAlpha(0.5f);
            subDepartmentView.setEnabled(false);
        } else {
            iconSub.setAlpha(1f);
            subDepartmentView.setEnabled(true);
        }
    }
}
