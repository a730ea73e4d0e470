package im.yixin.b.qiye.module.work.email;

import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.network.http.policy.NetEaseEmailAuthInfo;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The inline mailbox's rows for the mail list, and the mail session (cookie) the app server handed
 * out, which is renewed once it is older than VALID_TIME.
 */
public class EmailProvider {

    private static final long VALID_TIME = 30 * 60 * 1000L;

    private static InlineEmailAuthResInfo authInfo;

    private static long authTime;

    /**
     * The stored mails as list rows of view type 0, newest first as the mail table returns them.
     */
    public static List<BaseContactItem> provider() {
        List<BaseContactItem> items = new ArrayList<>();
        List<Email> emails = EmailTableHelper.getEmailList();
        if (emails != null) {
            for (Email email : emails) {
                items.add(new ContactItem(new EmailItem(email), 0));
            }
        }
        return items;
    }

    public static synchronized void saveEmailAuth(InlineEmailAuthResInfo info) {
        authInfo = info;
        authTime = info == null ? 0 : System.currentTimeMillis();
    }

    /**
     * The current mail session; without one, an empty session (no cookie).
     */
    public static synchronized InlineEmailAuthResInfo getEmailAuth() {
        return authInfo != null ? authInfo : new InlineEmailAuthResInfo();
    }

    /**
     * The session the mail-server transactions send, or null before the first authentication.
     */
    public static synchronized NetEaseEmailAuthInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * True when there is no session or it is too old to use.
     */
    public static synchronized boolean isInvalidTime() {
        return authInfo == null || System.currentTimeMillis() - authTime > VALID_TIME;
    }

    public static synchronized void clear() {
        authInfo = null;
        authTime = 0;
    }
}
