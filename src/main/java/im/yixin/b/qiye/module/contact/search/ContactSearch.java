/*
 * Decides whether teams, enterprise contacts, phone-book contacts, team members and plain strings
 * match a search keyword, using PinyinMatcher on the relevant text fields. Each hit method takes
 * the keyword's strictMode flag from the TextClassifier and passes it to PinyinMatcher.contains.
 * The hitInfo methods use PinyinMatcher.indexOf instead, and return where the keyword fell in the
 * display name. Contact, department and member lookups go through the shared ContactsDataCache and
 * DepartmentDataCache singletons.
 */
package im.yixin.b.qiye.module.contact.search;

import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.common.pinyin.PinyinMatcher;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.team.helper.TeamNameHelper;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.util.List;

public class ContactSearch {
    /**
     * Describes one match: which kind of field matched, the text that was searched, and the range
     * returned by PinyinMatcher.indexOf within that text.
     */
    public static final class HitInfo {
        public enum Type {
            Account,
            Name
        }

        public final Type type;
        public final String text;
        public final int[] range;

        public HitInfo(Type type, String text, int[] range) {
            this.type = type;
            this.text = text;
            this.range = range;
        }
    }

    /**
     * Matches against the name built by TeamNameHelper rather than a stored field, so teams
     * without an explicit name are matched on that generated name.
     */
    public static final boolean hitTeam(Team team, TextClassifier searchText) {
        String name = TeamNameHelper.buildTeamName(team);
        return PinyinMatcher.contains(searchText.strictMode, name, searchText.text);
    }

    /**
     * A null or empty keyword never matches. The checks run from cheapest to most costly: real
     * name, nickname, email and position first, then department names through cache lookups, and
     * the bound mobile last.
     */
    public static final boolean hitContacts(Contact contact, TextClassifier searchText) {
        if (searchText == null || TextUtils.isEmpty(searchText.text)) {
            return false;
        }

        // 昵称
        boolean hit;
        String displayName = contact.getName();


        // 姓名
        String realName = contact.getRealName();

        // 邮箱
        String email = contact.getEmail();

        // 职务
        String position = contact.getPosition();

        hit = PinyinMatcher.contains(searchText.strictMode, realName, searchText.text)
                || PinyinMatcher.contains(searchText.strictMode, displayName, searchText.text)
                || PinyinMatcher.contains(searchText.strictMode, email, searchText.text)
                || PinyinMatcher.contains(searchText.strictMode, position, searchText.text);

        if (!hit) {
            // 部门名称
            List<Contact.DepInfo> depInfos = contact.getDepInfos();
            if (depInfos != null) {
                // Departments missing from the cache are skipped rather than failing the search.
                // The loop stops at the first department whose name matches.
                for (Contact.DepInfo depInfo : depInfos) {
                    Department department = DepartmentDataCache.getInstance().getDepartment(depInfo.getDepId());

                    if (department == null) {
                        continue;
                    }

                    String name = department.getName();
                    if (PinyinMatcher.contains(searchText.strictMode, name, searchText.text)) {
                        hit = true;
                        break;
                    }
                }
            }
        }
        //判断是否通讯录是否允许搜索手机号
        if (!hit) {
            // The mobile number is searchable only when the contact's visibility flag is exactly
            // 1. Any other value keeps the number out of the match even if it contains the
            // keyword.
            if (contact.getIsMobileVisible() == 1 && PinyinMatcher.contains(searchText.strictMode, contact.getBindMobile(), searchText.text)) {
                hit = true;
            }
        }

        return hit;
    }

    /**
     * 判断系统通讯录联系是否命中
     */
    public static final boolean hitPhoneContact(TelContact contact, TextClassifier searchText) {
        // As with hitContacts, an empty keyword matches nothing, so an empty search returns no
        // phone-book entries.
        if (searchText == null || TextUtils.isEmpty(searchText.text)) {
            return false;
        }

        return PinyinMatcher.contains(searchText.strictMode, contact.getName(), searchText.text)
                || PinyinMatcher.contains(searchText.strictMode, contact.getPhone(), searchText.text);
    }


    /**
     * 判断字符串是否命中关键字
     */
    public static final boolean hitText(String toBeDetermined, TextClassifier searchText) {
        // Unlike the other hit methods, this one has no null or empty check on searchText before
        // reading its fields.
        return PinyinMatcher.contains(searchText.strictMode, toBeDetermined, searchText.text);
    }

    public static final boolean hitTeamMember(TeamMember member, TextClassifier searchText) {
        String nick = member.getTeamNick();
        // The member's account is resolved through the contact cache. A member with no cached
        // contact never matches, even if its team nickname would.
        Contact contact = ContactsDataCache.getInstance().getContact(member.getAccount());
        if (contact == null) {
            return false;
        }

        //邮件不走模糊匹配
        if (contact.getEmail().equals(searchText.text)) {
            return true;
        }

        String email = contact.getEmail();

        return PinyinMatcher.contains(searchText.strictMode, nick, searchText.text)
                || PinyinMatcher.contains(searchText.strictMode, contact.getName(), searchText.text)
                || PinyinMatcher.contains(searchText.strictMode, contact.getRealName(), searchText.text)
                || PinyinMatcher.contains(searchText.strictMode, email, searchText.text);
    }

    /**
     * Both branches currently look only at the display name. So a contact that matched on email,
     * position or department through hitContacts gets null here.
     */
    public static final HitInfo hitInfo(IContact contact, TextClassifier searchText) {
        // 2: team contact
        if (contact.getContactType() == IContact.Type.Team) {
            return hitInfoTeamContact(contact, searchText);
        } else {
            return hitInfoContact(contact, searchText);
        }
    }

    public static final HitInfo hitInfoTeamContact(IContact contact, TextClassifier searchText) {
        String name = contact.getDisplayName();
        // A null range means no match, and the method then returns null instead of a HitInfo.
        int[] range = PinyinMatcher.indexOf(searchText.strictMode, name, searchText.text);
        if (range != null) {
            return new HitInfo(HitInfo.Type.Name, name, range);
        }
        return null;
    }

    public static final HitInfo hitInfoContact(IContact contact, TextClassifier searchText) {
        String name = contact.getDisplayName();
        int[] range = PinyinMatcher.indexOf(searchText.strictMode, name, searchText.text);
        if (range != null) {
            return new HitInfo(HitInfo.Type.Name, name, range);
        }

        return null;
    }
}
