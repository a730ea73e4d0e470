/*
 * Extends ContactDataAdapter with selection kept as two id sets, one for department rows and one
 * for all other contact rows. Single-row calls (selectItem, deselectItem, isItemSelected) and bulk
 * calls (setAllSelected, getSelectionState) fetch the row by position and choose the set by
 * whether its contact is a DepartmentContact. Two optional filters mark rows as fixed-selected or
 * fixed-unselected; isEnabled turns both off, and the bulk calls skip such rows. getSelectedItems
 * turns the ids back into items through the data caches.
 */
package im.yixin.b.qiye.module.selector.adapter;

import android.content.Context;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 容器选择adapter 支持多选
 */
public class SelectorAdapter extends ContactDataAdapter {

    /**
     * 部门是否可选
     */
    public boolean departmentSelectable = true;

    public boolean multiSelect;

    /**
     * 是否在列表底部显示页脚（由选择器配置给出）
     */
    public boolean showFooter = true;

    /**
     * 需要确认的选择：没有子部门的部门不能进入
     */
    public boolean confirmRequired = false;

    /**
     * 是否只显示部门
     */
    public boolean departmentMode = false;

    /**
     * Ids of selected non-department rows, keyed by getContactId, so a selection does not depend
     * on the row objects.
     */
    public HashSet<String> selectedContactIds = new HashSet<>();

    public HashSet<String> selectedDepartmentIds = new HashSet<>();


    public DepartmentClickListener departmentClickListener;

    public SelectorAdapter(Context context, ContactGroupStrategy strategy, IDataProvider provider, boolean multiSelect) {
        super(context, strategy, provider);
        this.multiSelect = multiSelect;
    }




    public final void setSelectedContactIds(List<String> ids) {
        // Replaces rather than merges: ids absent from the list become unselected, and duplicates
        // collapse in the set.
        selectedContactIds.clear();
        selectedContactIds.addAll(ids);
    }

    public final void setSelectedDepartmentIds(List<String> ids) {
        // Same replace-not-merge rule for department ids.
        selectedDepartmentIds.clear();
        selectedDepartmentIds.addAll(ids);
    }


    public final List<ContactItem> getSelectedItems() {
        // departmentMode returns only departments, otherwise only contacts, each rebuilt from its
        // cache; ids whose lookup gives null are dropped, and HashSet iteration means the result
        // is not in selection order.
        if (departmentMode) {
            if (selectedDepartmentIds.isEmpty()) {
                return new ArrayList<>(0);
            }
            List<ContactItem> list = new ArrayList<>();
            Department d = null;
            for (String id : selectedDepartmentIds) {
                d = DepartmentDataCache.getInstance().getDepartment(id);
                if (d != null) {
                    list.add(new ContactItem(new DepartmentContact(d, false),
                            ItemTypes.DEPARTMENT));
                }
            }
            return list;
        }

        if (selectedContactIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<ContactItem> list = new ArrayList<>();
        Contact contact = null;
        for (String cid : selectedContactIds) {
            contact = ContactsDataCache.getInstance().getContact(cid);
            if (contact != null) {
                list.add(new ContactItem(new ContactsContact(contact),
                        ItemTypes.CONTACT));
            }
        }
        return list;
    }

    public final void selectItem(int idx) {
        // isEnabled is not consulted here, and a label or other non-contact row changes no set
        // while the adapter is still refreshed.
        BaseContactItem item = (BaseContactItem) getItem(idx);
        if (item != null && item instanceof ContactItem) {
            ContactItem ci = (ContactItem) item;
            IContact c = ci.getContact();
            if (c instanceof DepartmentContact) {
                selectedDepartmentIds.add(c.getContactId());
            } else {
                selectedContactIds.add(ci.getContact().getContactId());
            }
        }
        notifyDataSetChanged();
    }

    public final boolean isItemSelected(int idx) {
        // Labels and other non-contact rows report false.
        BaseContactItem item = (BaseContactItem) getItem(idx);
        if (item != null && item instanceof ContactItem) {
            IContact contact = ((ContactItem) item).getContact();
            if (contact instanceof DepartmentContact) {
                return selectedDepartmentIds.contains(contact.getContactId());
            } else {
                return selectedContactIds.contains(contact.getContactId());
            }
        }
        return false;
    }

    public final void deselectItem(int idx) {
        BaseContactItem item = (BaseContactItem) getItem(idx);
        if (item != null && item instanceof ContactItem) {
            IContact contact = ((ContactItem) item).getContact();
            if (contact instanceof DepartmentContact) {
                selectedDepartmentIds.remove(contact.getContactId());
            } else {
                selectedContactIds.remove(contact.getContactId());
            }


        }
        notifyDataSetChanged();
    }


    /**
     * 0: 没有选择项; 1: 有选择项但都不可用; 2: 可用项都已选中; 3: 有可用项未选中
     */
    public final int getSelectionState() {
        // The state only rises 0, 1, 2 while scanning, and 3 is returned at the first enabled
        // unselected row; departments count only while departmentSelectable. Rows [label, A
        // disabled, B enabled and selected] go 1 at A, 2 at B, and 2 is returned; with B
        // unselected, 3 is returned at B.
        int state = 0;

        for (int i = 0, size = getCount(); i < size; i++) {
            BaseContactItem item = (BaseContactItem) getItem(i);
            if (item != null && item instanceof ContactItem) {
                // 有至少一个选择项
                if (state == 0) {
                    state = 1;
                }
                if (isEnabled(i)) {
                    if (state == 1) {
                        state = 2;
                    }
                    IContact contact = ((ContactItem) item).getContact();
                    if (contact instanceof DepartmentContact) {
                        if ((departmentSelectable) &&
                                !selectedDepartmentIds.contains(contact.getContactId())) {
                            return 3;
                        }
                    } else {
                        if (!selectedContactIds.contains(contact.getContactId())) {
                            return 3;
                        }
                    }

                }
            }
        }
        return state;
    }

    /**
     * 全选
     */
    public final void setAllSelected(boolean selected) {
        // Only rows of the current list are touched, so ids selected while another list was shown
        // stay in the sets.
        for (int i = 0, size = getCount(); i < size; i++) {
            BaseContactItem item = (BaseContactItem) getItem(i);
            if (item != null && item instanceof ContactItem && isEnabled(i)) {
                ContactItem ci = (ContactItem) item;
                // Among people, only ContactsContact and TeamMemberContact rows are toggled here,
                // while selectItem adds any non-department. Disabled rows keep their state.
                if (ci.getContact() instanceof ContactsContact || ci.getContact() instanceof TeamMemberContact) {
                    if (selected) {
                        selectedContactIds.add(ci.getContact().getContactId());
                    } else {
                        selectedContactIds.remove(ci.getContact().getContactId());
                    }
                } else if (ci.getContact() instanceof DepartmentContact && departmentSelectable) {
                    if (selected) {
                        selectedDepartmentIds.add(ci.getContact().getContactId());
                    } else {
                        selectedDepartmentIds.remove(ci.getContact().getContactId());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * 命中则显示为已选且不可更改
     */
    private ContactItemFilter selectedDisableFilter;

    /**
     * 命中则显示为不可选
     */
    private ContactItemFilter notSelectedDisableFilter;

    public final void setSelectedDisableFilter(ContactItemFilter filter) {
        this.selectedDisableFilter = filter;
    }

    public final void setNotSelectedDisableFilter(ContactItemFilter filter) {
        this.notSelectedDisableFilter = filter;
    }

    public final boolean isSelectedDisabled(BaseContactItem item) {
        // False whenever no filter has been set.
        return selectedDisableFilter != null && selectedDisableFilter.filter(item);
    }

    public final boolean isNotSelectedDisabled(BaseContactItem item) {
        return notSelectedDisableFilter != null && notSelectedDisableFilter.filter(item);
    }

    /**
     * 两种禁用的条目都不可点
     */
    @Override
    public boolean isEnabled(int position) {
        // Rows the base adapter disables stay disabled; otherwise a row is disabled when either
        // filter matches it.
        if (!super.isEnabled(position)) {
            return false;
        }
        BaseContactItem item = (BaseContactItem) getItem(position);
        return !isSelectedDisabled(item) && !isNotSelectedDisabled(item);
    }

    public interface DepartmentClickListener {
        void onDepartmentClick(Department d);
    }
}
