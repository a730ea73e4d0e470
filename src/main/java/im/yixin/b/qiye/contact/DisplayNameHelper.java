package im.yixin.b.qiye.contact;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.team.cache.TeamCache;

/**
 * The names shown for accounts and sessions.
 */
public final class DisplayNameHelper {

    /** Receives the accounts whose information changed (NimKit.notifyUserInfoChanged). */
    public static final ContactChangeNotifier notifier = new ContactChangeNotifier();

    private DisplayNameHelper() {
    }

    public static void registerListener(ContactChangeNotifier.ContactChangeListener listener) {
        notifier.register(listener);
    }

    public static void unregisterListener(ContactChangeNotifier.ContactChangeListener listener) {
        notifier.unregister(listener);
    }

    /**
     * A team's name, or for a person the remark name, else the name, else the account itself.
     */
    public static String getDisplayName(String account, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            String name = TeamCache.getInstance().getTeamName(account);
            return TextUtils.isEmpty(name) ? account : name;
        }
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        SpecialContactEnum special = SpecialContactEnum.getSpecialContactByUid(account);
        if (special != null) {
            return special.getName();
        }
        Contact contact = ContactsDataCache.getInstance().getContact(account);
        if (contact != null) {
            if (!TextUtils.isEmpty(contact.getRemarkName())) {
                return contact.getRemarkName();
            }
            if (!TextUtils.isEmpty(contact.getName())) {
                return contact.getName();
            }
        }
        return account;
    }

    /**
     * The session's name as the lists show it: the team name or the person's display name.
     */
    public static String getSessionName(String account, SessionTypeEnum sessionType) {
        return getDisplayName(account, sessionType);
    }

    /**
     * The person's real name, without the remark.
     */
    public static String getRealName(String account) {
        return ContactsDataCache.getInstance().getContactRealName(account);
    }
}
