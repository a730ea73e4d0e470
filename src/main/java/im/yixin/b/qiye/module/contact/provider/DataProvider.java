/*
 * Maps a list of item types to the builders that produce their items. A caller picks a type by its
 * position in itemTypes, and provide then dispatches on the type constant to the matching
 * provider. It passes along the search classifier and, where the builder needs one, the department
 * or team id set through the constructor or setId.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.qiye.module.recent.RecentContactItem;
import im.yixin.qiye.module.recent.RecentContactLoader;
import im.yixin.b.qiye.module.team.contactitem.TeamContactItems;
import im.yixin.b.qiye.module.team.contactitem.TeamMemberItems;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据提供者
 */
public class DataProvider implements IDataProvider {
    /**
     * The positions in this array are the type indexes accepted by provide(TextClassifier, int).
     */
    protected int[] itemTypes;
    private String id;
    private boolean isGetDepartment;

    public DataProvider(String id, int... itemTypes) {
        this.id = id;
        this.itemTypes = itemTypes;
    }

    /**
     * Leaves id null, so id-based types receive a null id unless setId is called first.
     */
    public DataProvider(int... itemTypes) {
        this.itemTypes = itemTypes;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getDataTypeCount() {
        return itemTypes.length;
    }
    @Override
    public List<BaseContactItem> provide(TextClassifier tc, int type) {
        // The index is translated to its type constant. For example, with itemTypes {CONTACT,
        // DEPARTMENT}, index 1 builds department items; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return provide(itemTypes[type], tc);
    }

    public List<BaseContactItem> provide(int itemType, TextClassifier tc) {
        switch (itemType) {
            case ItemTypes.CONTACT:
                return ContactsDataProvider.provider(id, tc, false);
            case ItemTypes.CONTACTS.CONTACT_SELECT_PHONE_NUMBER:
                // The phone-number selection variant builds the same contacts but wraps them as
                // DepartNumberContactsContact.
                return ContactsDataProvider.provider(id, tc, true);
            case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT:
                return SelectOftenContactsDataProvider.provider(tc, false);
            case ItemTypes.CONTACTS.CONTACT_OFTEN_SELECT_PHONE_NUMBER:
                return SelectOftenContactsDataProvider.provider(tc, true);
            case ItemTypes.CONTACTS.CONTACT_OFTEN:
                return OftenContactsDataProvider.provider();
            case ItemTypes.TEAM:
                return TeamContactItems.buildTeamItems(tc);
            case ItemTypes.RECENT_CONTACT:
                List<BaseContactItem> items = new ArrayList<>();
                for (RecentContactItem recent : RecentContactLoader.loadRecentContacts(tc)) {
                    items.add(new ContactItem(recent, ItemTypes.RECENT_CONTACT));
                }
                return items;
            case ItemTypes.TEAM_MEMBER:
                return TeamMemberItems.buildMemberItems(tc, id);
            // TEAM_MEMBER and all of these team member variants share one builder.
            case ItemTypes.TEAM_MEMBERS.BASE:
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_MANAGER:
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_NORMAL:
                return TeamMemberItems.buildMemberItems(tc, id);
            case ItemTypes.PHONE_CONTACT:
                return PhoneNumberDataProvider.provider(tc);
            case ItemTypes.TEAM_MEMBERS.TEAM_MEMBER_PHONE:
                return SelectPhoneTeamMemberProvider.provide(tc, id);
            case ItemTypes.DEPARTMENT:
                return DepartmentDataProvider.provider(id, tc, isGetDepartment);
            default:
                // Any type without a case yields an empty list.
                return new ArrayList<>();
        }
    }

    /**
     * Forwarded as needCreateParentNode to DepartmentDataProvider; while it is false, which is the
     * default, department searches return nothing.
     */
    public void setGetDepartment(boolean getDepartment) {
        isGetDepartment = getDepartment;
    }
}
