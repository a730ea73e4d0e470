/*
 * Builds the recent-contact items for a list by querying the message service's recent contacts
 * synchronously. When a text classifier is given, it keeps only the contacts whose display name
 * the classifier matches.
 */
package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.module.contact.search.ContactSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载RecentContact
 */
public final class RecentContactLoader {

    public static List<RecentContactItem> loadRecentContacts(TextClassifier classifier) {
        List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();

        List<RecentContactItem> recentContactItems = new ArrayList<>();
        // A null query result yields an empty list rather than null.
        if (recentContacts == null) {
            return recentContactItems;
        }

        for (RecentContact recentContact : recentContacts) {
            // With no classifier every contact is kept, in the order the query returned them;
            // otherwise a throwaway item is built just to read its display name for matching.
            if (classifier == null) {
                recentContactItems.add(new RecentContactItem(recentContact));

                // 匹配文本
            } else if (ContactSearch.hitText((new RecentContactItem(recentContact).getDisplayName()), classifier)) {
                recentContactItems.add(new RecentContactItem(recentContact));
            }
        }
        return recentContactItems;
    }
}
