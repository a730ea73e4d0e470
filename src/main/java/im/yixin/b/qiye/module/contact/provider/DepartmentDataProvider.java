/*
 * Builds department list items: either the direct child departments of one tree node, or the
 * departments that match a search. provider chooses the path. A non-empty search text runs
 * queryDepartment; otherwise getChildDepartment reads the node from ContactTreeCache and looks
 * each department up in DepartmentDataCache. At the root department, the signed-in user's own
 * departments are added as a separate group ahead of the children, and a separator is appended
 * when both groups are present. Every item orders itself by sort value and then by timetag, both
 * ascending.
 */
package im.yixin.b.qiye.module.contact.provider;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.search.ContactSearch;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 部门数据提供者
 */

public class DepartmentDataProvider {
    /**
     * A classifier with empty text counts as browsing, not searching. needCreateParentNode matters
     * only for a search: when it is false, the search yields no departments.
     */
    public static List<BaseContactItem> provider(String parentId, TextClassifier textClassifier, boolean needCreateParentNode) {
        if (textClassifier != null && !TextUtils.isEmpty(textClassifier.text)) {
            //搜索
            if (needCreateParentNode) {
                return queryDepartment(textClassifier);
            } else {
                return new ArrayList<>(0);
            }
        } else {
            // Until a visibility timetag is stored (it defaults to 0), browsing returns no
            // departments.
            boolean isNeedUpdate = FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L) == 0;
            if (isNeedUpdate){
                return new ArrayList<>(0);
            }
            //获取直接子部门
            return getChildDepartment(parentId);
        }
    }

    @NonNull
    private static List<BaseContactItem> getChildDepartment(String id) {
        Node node = ContactTreeCache.getInstance().getNode(id);
        if (node == null) {
            return new ArrayList<>(0);
        }
        List<Node> nodes = node.getChildNodes();
        if (nodes == null) {
            return new ArrayList<>(0);
        }
        List<BaseContactItem> items = new ArrayList<>();
        boolean haveDepartmentMe = false;
        //判断是否为根部门
        if (DepartmentDataCache.getInstance().isRootDepartment(id)) {
            // At the root, the current account's contact supplies the departments the user belongs
            // to; without that contact or its DepInfos, the user group is left out.
            Contact contact = ContactsDataCache.getInstance().getContact(UserSession.getAccount());
            if (contact != null){
                List<Contact.DepInfo> depInfoList = contact.getDepInfos();
                if (depInfoList != null) {
                    //遍历自己所属部门
                    for (Contact.DepInfo info : depInfoList) {
                        Department department = DepartmentDataCache.getInstance().getDepartment(info.getDepId());
                        if (department != null) {
                            //根部门不显示
                            if (!"0".equals(department.getParentId())&&department.getState()==1 && (info.getState() == 1 || info.getState() == 5)) {
                                items.add(new ContactItem(new DepartmentContact(department,true), ItemTypes.DEPARTMENT) {
                                    @Override
                                    public String belongsGroup() {
                                        return "GROUP_DEPARTMENT_ME";
                                    }

                                    @Override
                                    public final int compareTo(ContactItem o) {
                                        Department department = ((DepartmentContact) getContact()).getDepartment();
                                        Department otherDepartment = ((DepartmentContact) o.getContact()).getDepartment();
                                        if (department.getSort() > otherDepartment.getSort()) {
                                            return 1;
                                        } else if (department.getSort() < otherDepartment.getSort()) {
                                            return -1;
                                        } else {
                                            if (department.getTimetag() > otherDepartment.getTimetag()) {
                                                return 1;
                                            } else if (department.getTimetag() < otherDepartment.getTimetag()) {
                                                return -1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    }
                                });
                                // Records that the user group has items, for the separator check
                                // below.
                                haveDepartmentMe = true;
                            }
                        }
                    }
                }
            }
        }
        boolean haveDepartment = false;
        //遍历子部门
        for (Node n : nodes) {
            // Member nodes are skipped; ContactsDataProvider lists them.
            if (n.getType() != Node.TYPE_DEP) {
                continue;
            }

            // Only children whose current visibility flag is non-zero are shown, and a department
            // missing from DepartmentDataCache is skipped.
            if (n.getCurrentVisible() != 0) {
                //权限判断
                Department department = DepartmentDataCache.getInstance().getDepartment(n.getId());
                if (department != null) {
                    // Child items pass false as the second DepartmentContact argument, while the
                    // user's own departments pass true.
                    items.add(new ContactItem(new DepartmentContact(department,false), ItemTypes.DEPARTMENT) {
                        @Override
                        public String belongsGroup() {
                            return "GROUP_DEPARTMENT";
                        }

                        @Override
                        public final int compareTo(ContactItem o) {
                            Department department = ((DepartmentContact) getContact()).getDepartment();
                            Department otherDepartment = ((DepartmentContact) o.getContact()).getDepartment();
                            if (department.getSort() > otherDepartment.getSort()) {
                                return 1;
                            } else if (department.getSort() < otherDepartment.getSort()) {
                                return -1;
                            } else {
                                if (department.getTimetag() > otherDepartment.getTimetag()) {
                                    return 1;
                                } else if (department.getTimetag() < otherDepartment.getTimetag()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        }
                    });
                    haveDepartment = true;
                }

            }
        }
        // The separator is added only when both groups have items, so a lone group carries no
        // separator.
        if (haveDepartmentMe && haveDepartment){
            items.add(new SeperateItem(ItemTypes.SEPERATE, "GROUP_SEPERATE_MY_DEP"));
        }
        return items;
    }


    @NonNull
    private static List<BaseContactItem> queryDepartment(TextClassifier textClassifier) {
        //查询所有部门
        List<Department> departmentList = DepartmentDataCache.getInstance().getAllDepartments(true);
        // it.remove below edits this returned list directly.
        Iterator<Department> it = departmentList.iterator();
        while (it.hasNext()) {
            Department department = it.next();
            // A department survives only when both the visibility check and the name match pass;
            // every other department reaches it.remove.
            if (VisiblePermissionHelper.isDepartVisible(department.getDeptId())) {
                if (ContactSearch.hitText(department.getName(), textClassifier)) {
                    continue;
                }
            }
            it.remove();
        }
        List<BaseContactItem> items = new ArrayList<>();
        if (departmentList.isEmpty()) {
            return new ArrayList<>(0);
        }
        Iterator<Department> iterator = departmentList.iterator();
        while (iterator.hasNext()) {
            // The check runs before each add and stops only once the count exceeds 50, so 51 items
            // can be returned.
            if (items.size() > 50) {
                break;
            }
            Department department = iterator.next();
            items.add(new ContactItem(new DepartmentContact(department,false), ItemTypes.DEPARTMENT) {
                @Override
                public String belongsGroup() {
                    return "GROUP_DEPARTMENT";
                }

                @Override
                public final int compareTo(ContactItem o) {
                    Department department = ((DepartmentContact) getContact()).getDepartment();
                    Department otherDepartment = ((DepartmentContact) o.getContact()).getDepartment();
                    if (department.getSort() > otherDepartment.getSort()) {
                        return 1;
                    } else if (department.getSort() < otherDepartment.getSort()) {
                        return -1;
                    } else {
                        if (department.getTimetag() > otherDepartment.getTimetag()) {
                            return 1;
                        } else if (department.getTimetag() < otherDepartment.getTimetag()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
            });
        }
        return items;
    }
}
