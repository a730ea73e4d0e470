/*
 * Keeps the online status of contacts in memory, in one lazily created shared instance that holds
 * a map from uid to ContactStatus. Batch HTTP results and single updates write into the map, and
 * each write replaces any existing entry for that uid. queryContactStatus reads the map and uses
 * fixed values for empty uids, the user's own account, special accounts and uids not in the map.
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.ContactStatus;
import im.yixin.qiye.module.recent.RecentHelper;
import im.yixin.b.qiye.network.http.res.GetUserStatusResInfo;
import im.yixin.b.qiye.network.http.res.UsersStatus;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人状态
 */
public class ContactStatusCache {
    private static ContactStatusCache mInstance;

    /**
     * Keyed by uid; entries are only ever added or replaced.
     */
    private Map<String, ContactStatus> mStatusMap = new HashMap();

    private ContactStatusCache() {
    }

    public static synchronized ContactStatusCache getInstance() {
        if (mInstance == null) {
            mInstance = new ContactStatusCache();
        }
        return mInstance;
    }

    public void requestUserStatus(String uid) {
        ActivityTracker.trace();
    }

    //根据批量查询结果更新人员的在线状态
    public void updateContactStatus(FNHttpsTrans trans) {
        if (trans == null) {
            return;
        }
        // A result that is not a List is ignored. In a List, only entries with type 1 and a
        // non-null value update the cache.
        if (trans.getResData() instanceof List) {
            List<GetUserStatusResInfo> lists = (List<GetUserStatusResInfo>) trans.getResData();
            for (GetUserStatusResInfo info :lists){
                if (info.getType() == 1){
                   if (info.getValue() != null){
                       updateContactStatus(info.getUid(),info.getValue().getStatus());
                   }
                }
            }
        }
    }

    //更新单个联系人的在线状态
    public void updateContactStatus(String uid, int status) {
        ContactStatus contactStatus = ContactStatus.createStatus(uid, status);
        mStatusMap.put(uid, contactStatus);
    }

    /**
     * 获取联系人的状态 若未查询到状态则使用默认状态否则返回缓存的状态
     */
    public int queryContactStatus(String uid) {
        // Example: an empty uid gives -1; the user's own account, a special account or an uncached
        // uid gives 1; otherwise the cached status is returned.
        if (TextUtils.isEmpty(uid))
            return -1;
        if (RecentHelper.isSelfAccount(uid) || SpecialContactEnum.isSpecialAccount(uid)) {
            return 1;
        }
        ContactStatus contactStatus = mStatusMap.get(uid);
        if (contactStatus == null) {
            return 1;
        }
        return contactStatus.getStatus();
    }

    public void requestContactStatus(List<String> uids) {
        ActivityTracker.trace();
    }

    public void handleUsersStatusPush(UsersStatus push) {
        ActivityTracker.trace();
    }

    /**
     * Entries that already exist are changed in place and missing uids get new entries; a null or
     * empty list does nothing.
     */
    private void updateStatus(int status, List<String> uids) {
        if (ListUtils.isEmpty(uids)) {
            return;
        }
        for (String uid : uids) {
            ContactStatus sta = mStatusMap.get(uid);
            if (sta != null) {
                sta.setStatus(status);
            } else {
                ContactStatus contactStatus = ContactStatus.createStatus(uid, status);
                mStatusMap.put(uid, contactStatus);
            }
        }
    }

}
