/*
 * Lists a team's members as items for picking, each member paired with its contact record. query
 * walks the team's members from TeamCache, drops those without a contact in ContactsDataCache, and
 * keeps those whose name or real name matches the classifier. provide then wraps each result as a
 * TEAM_MEMBER ContactItem.
 */
package im.yixin.b.qiye.module.contact.provider;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.pinyin.PinyinMatcher;
import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;
import im.yixin.b.qiye.module.team.cache.TeamCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员列表 -> 数据
 */

public class SelectPhoneTeamMemberProvider {
    public static final List<BaseContactItem> provide(TextClassifier textClassifier, String teamId) {

        final List<PhoneTeamMemberContact> contactsContacts = query(textClassifier, teamId);
        List<BaseContactItem> items = new ArrayList<>(contactsContacts.size());
        for (PhoneTeamMemberContact contact : contactsContacts) {
            items.add(createTeamMemberItem(contact));
        }
        return items;
    }

    private static BaseContactItem createTeamMemberItem(final PhoneTeamMemberContact contact) {
        return new ContactItem(contact, ItemTypes.TEAM_MEMBER);
    }

    // 来自查询
    private static final List<PhoneTeamMemberContact> query(TextClassifier textClassifier, String teamId) {
        List<TeamMember> members = TeamCache.getInstance().getMembersBlocking(teamId);
        List<PhoneTeamMemberContact> list = new ArrayList<PhoneTeamMemberContact>();
        for (TeamMember member : members) {
            Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
            // Members without a cached contact are left out entirely.
            if (contact == null) {
                continue;
            }
            // With a non-null classifier whose text is empty, hitContacts returns false, so no
            // member is kept.
            if (textClassifier == null || hitContactName(contact, textClassifier)) {
                list.add(new PhoneTeamMemberContact(member, contact));
            }
            // The size check follows the add and requires more than 50, so a search can return 51
            // members.
            if (list.size() > 50 && textClassifier != null) {
                break;
            }
        }
        return list;
    }

    /**
     * Tries the name fields first, then the mobile number, with the same strict mode and text.
     */
    private static boolean hitContactMobile(Contact contact, TextClassifier textClassifier) {
        if (hitContacts(contact, textClassifier)) {
            return true;
        }
        String mobile = contact.getMobile();
        return PinyinMatcher.contains(textClassifier.strictMode, mobile, textClassifier.text);
    }

    private static boolean hitContactName(Contact contact, TextClassifier textClassifier) {
        if (hitContacts(contact, textClassifier)) {
            return true;
        }
        return false;
    }

    /**
     * Matches when the classifier has non-empty text and PinyinMatcher finds it in either the real
     * name or the name, honouring strictMode; a null classifier or empty text gives false.
     */
    private static final boolean hitContacts(Contact contact, TextClassifier textClassifier) {
        if (textClassifier != null && !TextUtils.isEmpty(textClassifier.text)) {
            String name = contact.getName();
            String realName = contact.getRealName();
            if (PinyinMatcher.contains(textClassifier.strictMode, realName, textClassifier.text)
                    || PinyinMatcher.contains(textClassifier.strictMode, name, textClassifier.text)
                    ) {
                return true;
            }
        }
        return false;
    }
}
