/*
 * Keeps the contact visibility permission in static state and answers whether a contact or
 * department may be shown. buildCache loads the saved JSON from AccountPrefs, and
 * saveRemoteVisibleInfo stores a changed server copy in FNPreferences; both pass through
 * saveLocalVisibleInfo, which copies the V, H and Vc lists into hash sets. visible, filterVisible
 * and isDepartVisible combine those sets with ContactTreeCache node flags and DepartmentDataCache
 * ancestry. updateVisiblePermission writes the lists to the database tables and rebuilds whichever
 * caches are already loaded.
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.model.dao.table.DepartmentTableHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.network.http.res.ContactResInfo;
import im.yixin.b.qiye.network.http.res.GetVisiblePermissionResInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 通讯录可见管理类
 */
public class VisiblePermissionHelper {
    /**
     * Holds the last applied info; null until saveLocalVisibleInfo runs, and again after
     * clearVisibleInfo.
     */
    public static GetVisiblePermissionResInfo visibleInfo;
    /**
     * A null set means its list was never received, while an empty set means it arrived empty;
     * visible and isDepartVisible treat these two cases differently.
     */
    static HashSet<String> visibleDepIds;
    static HashSet<String> hiddenDepIds;
    static HashSet<String> visibleContactGuids;

    /**
     * 建立缓存
     */
    public static final void buildCache() {
        try {
            String visiblePermissionStr = AccountPrefs.getVisiblePermission();
            // An empty JSON object counts as no data: the stored update time is reset to 0 and the
            // static sets are left as they were.
            if (TextUtils.equals(visiblePermissionStr, "{}")){
                AccountPrefs.setUpdateVisibleTime(0L);
                return;
            }
            GetVisiblePermissionResInfo info = JSON.parseObject(visiblePermissionStr, GetVisiblePermissionResInfo.class);
            saveLocalVisibleInfo(info);
        } catch (Exception e) {
            // Parse or preference failures are printed and swallowed, so the previous state stays
            // in effect.
            e.printStackTrace();
        }
    }

    /**
     * 保存远程数据，有变化才保存
     */
    public static void saveRemoteVisibleInfo(GetVisiblePermissionResInfo info) {
        // A response with all three lists null is ignored entirely: nothing is stored and the
        // update time is not changed.
        if (info.getH() == null && info.getV() == null && info.getVc() == null){
            return;
        }
        String remoteStr = JSON.toJSONString(info);
        if (visibleInfo != null) {
            // The remote update time is copied into the local info before comparing, so a response
            // that differs only in its time counts as unchanged and is not saved again.
            visibleInfo.setLastUpdateTime(info.getLastUpdateTime());
            String localStr = JSON.toJSONString(visibleInfo);
            if (TextUtils.equals(remoteStr, localStr)) {
                return;
            }
        }
        // Order matters: the JSON is persisted, the static state replaced, and only then does
        // updateVisiblePermission read visibleInfo.
        FNPreferences.VISIBLE_PERMISSION.put(remoteStr);
        saveLocalVisibleInfo(info);
        updateVisiblePermission();
    }

    public static void saveLocalVisibleInfo(GetVisiblePermissionResInfo info) {
        if (info == null)
            return;

        visibleInfo = info;

        AccountPrefs.setUpdateVisibleTime(info.getLastUpdateTime());

        // A null list leaves the previous set in place rather than clearing it, e.g. an earlier V
        // set survives a later response whose V is null.
        if (info.getV() != null) {
            visibleDepIds = new HashSet<>();
            for (String depId : visibleInfo.getV()) {
                visibleDepIds.add(depId);
            }
        }

        if (info.getH() != null) {
            hiddenDepIds = new HashSet<>();
            for (String depId : info.getH()) {
                hiddenDepIds.add(depId);
            }
        }

        if (info.getVc() != null) {
            visibleContactGuids = new HashSet<>();
            for (String guid : info.getVc()) {
                visibleContactGuids.add(guid);
            }
        }
    }

    public static void clearVisibleInfo() {
        visibleDepIds = null;
        hiddenDepIds = null;
        visibleContactGuids = null;
        visibleInfo = null;
    }

    public static List<Contact> filterVisible(List<Contact> allContacts, TextClassifier classifier) {
        // In this case and the search case below, the caller's own list is returned, null
        // included; otherwise a new list is built and a null input gives an empty one.
        if (isIgnoreVisiblePermission()) {
            // 忽略可见管理
            return allContacts;
        }

        // The setting defaults to 2 when unset, so the search exception applies only when it is
        // explicitly 1.
        if (FNPreferences.CAN_SEARCH.getInt(2) == 1) {
            // 有独立搜索，并且是搜索结果时，忽略可见管理
            if (classifier != null && !TextUtils.isEmpty(classifier.text))
                return allContacts;
        }

        List<Contact> copy = new ArrayList<>();
        if (allContacts == null) {
            return copy;
        }

        for (int i = 0; i < allContacts.size(); i++) {
            Contact contact = allContacts.get(i);
            // A contact already flagged visible is kept without checking the permission sets.
            if (contact.getVisible() == 1) {
                copy.add(contact);
            } else if (visible(contact)) {
                copy.add(contact);
            }
        }
        return copy;
    }

    /**
     * 是否忽略联系人可见性
     */
    public static boolean isIgnoreVisiblePermission() {
        return Node.CURRENT_PERMISSION == Node.VISIBLE_PERMISSION_IGNORE;
    }


    /**
     * Checks run in order: special contacts, no data yet, the Vc guid set, then the contact's
     * departments; the first check that decides wins and anything left undecided is false.
     */
    public static boolean visible(Contact contact) {
        // 特殊联系人，不隐藏
        if (SpecialContactEnum.isSpecialContact(contact.getGuid())
                || SpecialContactEnum.isSpecialAccount(contact.getUserId())) {
            return true;
        }

        //未获取过可见性数据时，不显示
        if (FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0) == 0 && visibleInfo == null)
            return false;

        // A contact listed by guid is visible whatever its departments are.
        if (visibleContactGuids != null && visibleContactGuids.contains(contact.getGuid())) {
            return true;
        }

        // A department with a known tree node returns true only when the node is visible,
        // otherwise the next department is tried; a department without a node settles the answer
        // from the sets at once, e.g. with visibleDepIds {"a"} a first unknown department "b"
        // returns false even if a later one is visible. When both sets are null the loop moves on.
        List<Contact.DepInfo> depInfos = contact.getDepInfos();
        if (depInfos != null && depInfos.size() > 0) {
            for (Contact.DepInfo depInfo : depInfos) {
                String depId = depInfo.getDepId();
                Node node = ContactTreeCache.getInstance().getNode(depId);
                if (node != null) {
                    if (node.getVisible() == 1)
                        return true;
                } else {
                    if (visibleDepIds != null) {
                        if (visibleDepIds.size() > 0) {
                            return visibleDepIds.contains(depId);
                        } else
                            return false;
                    } else if (hiddenDepIds != null) {
                        if (hiddenDepIds.size() == 0) {
                            return true;
                        } else {
                            return !hiddenDepIds.contains(depId);
                        }
                    }
                }
            }
        } else {
            // A contact without department entries falls back to its single department id under
            // the same rules.
            String depId = contact.getDepartmentId();
            if (depId != null) {
                Node node = ContactTreeCache.getInstance().getNode(depId);
                if (node != null) {
                    if (node.getVisible() == 1)
                        return true;
                } else {
                    if (visibleDepIds != null) {
                        if (visibleDepIds.size() > 0) {
                            return visibleDepIds.contains(depId);
                        } else
                            return false;
                    } else if (hiddenDepIds != null) {
                        if (hiddenDepIds.size() == 0) {
                            return true;
                        } else {
                            return !hiddenDepIds.contains(depId);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 更新新的可见性数据信息 将最新数据保存到数据库中
     */
    public static void updateVisiblePermission() {
        // Requires visibleInfo to be set, so saveLocalVisibleInfo must have run first.
        DepartmentTableHelper.updateDepartmentVisible(visibleInfo.getV(), visibleInfo.getH());
        ContactTableHelper.updateVisible(visibleInfo.getVctype(), visibleInfo.getVc());

        //更新缓存
        final boolean deptCacheInit = DepartmentDataCache.getInstance().isInit();
        if (deptCacheInit) {
            DepartmentDataCache.getInstance().buildCache();
        }
        boolean contactCacheInit = ContactsDataCache.getInstance().isInit();
        if (contactCacheInit) {
            ContactsDataCache.getInstance().buildCache();
        }

        if (deptCacheInit && contactCacheInit) {
            ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ContactTreeCache.getInstance().buildTree();
                }
            });
        }
    }

    /**
     * Returns true when the response holds a row for the current account whose S is not 1, or
     * whose D is not among the account's own departments; e.g. rows for D "x" and "y" against own
     * departments {"x"} give true.
     */
    public static boolean checkRefreshPermission(List<ContactResInfo> dataList) {
        if (dataList == null) {
            return false;
        }

        Contact self = ContactsDataCache.getInstance().getContact(UserSession.getAccount());
        // Without the own contact in the cache nothing can be compared, so no refresh is
        // requested.
        if (self == null) {
            return false;
        }

        List<String> responseDepIds = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            ContactResInfo resInfo = dataList.get(i);
            if (TextUtils.equals(UserSession.getAccount(), resInfo.getU())) {
                if (resInfo.getS() != 1) {
                    return true;
                } else {
                    responseDepIds.add(resInfo.getD());
                }
            }
        }

        List<Contact.DepInfo> depInfos = self.getDepInfos();
        List<String> selfDepIdList = new ArrayList<String>();
        if (depInfos != null) {
            for (Contact.DepInfo info : depInfos) {
                selfDepIdList.add(info.getDepId());
            }
        }
        for (String depId : responseDepIds) {

            if (!selfDepIdList.contains(depId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断部门是否可见
     */
    public static final boolean isDepartVisible(String depId) {
        return isDepartVisible(depId, true);
    }

    public static final boolean isDepartVisible(String depId, boolean subdept) {
        // With subdept set, a department also counts as visible when any Vc contact belongs to it
        // or to a department below it.
        if (subdept && visibleContactGuids != null) {
            for (String userGuid : visibleContactGuids) {
                Contact contact = ContactsDataCache.getInstance().getContactByGuid(userGuid);
                if (contact != null) {
                    List<Contact.DepInfo> dep = contact.getDepInfos();
                    if (dep != null && dep.size() > 0) {
                        for (Contact.DepInfo depInfo : dep) {
                            if (TextUtils.equals(depInfo.getDepId(), depId)) {
                                return true;
                            }
                            if (isParent(depId, depInfo.getDepId())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // The H set takes precedence: if it exists, only departments listed in it are hidden and
        // an empty set hides none; the V set is consulted only when H is null, and with both null
        // the answer is false.
        if (hiddenDepIds != null) {
            return hiddenDepIds.size() <= 0 || !hiddenDepIds.contains(depId);
        } else if (visibleDepIds != null) {
            for (String visibleDepId : visibleDepIds) {
                if (TextUtils.equals(visibleDepId, depId)) {
                    return true;
                }
                if (subdept) {
                    if (isParent(depId, visibleDepId)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    private static final boolean isParent(String parent, String child) {
        // True when parent appears in the super department id list that DepartmentDataCache
        // returns for child; a null list gives false.
        List<String> parents = DepartmentDataCache.getInstance().getSuperDepartmentIds(
                child);
        if (parents != null) {
            for (String depId : parents) {
                if (TextUtils.equals(parent, depId)) {
                    return true;
                }
            }
        }
        return false;
    }

}
