/*
 * Keeps the list of companies and their apps that the server returns, in memory and as JSON in
 * preferences. saveAppList fills both stores. The lookup methods fall back to parsing preferences
 * when the static cache is null, then find a company by id and return its app, banner or
 * message-pass list, or a new empty list. The lists they return are the cached objects themselves.
 * So setRedDot, which changes an AppItem found through getAppItems, is seen by every later caller
 * in the same process, but the change is not written to preferences.
 */
package im.yixin.b.qiye.module.work;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.work.importantnotice.NoticeCache;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.module.work.model.BannerBean;
import im.yixin.b.qiye.module.work.model.CompanyItem;
import im.yixin.b.qiye.network.http.res.GetAppListResInfo;
import im.yixin.b.qiye.network.http.trans.GetAppListTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.ArrayList;
import java.util.List;

public class AppHelper {

    /**
     * Null until saveAppList runs or a getter loads it from preferences.
     */
    private static List<CompanyItem> companyItems;
    /**
     * Time of the last saveAppList call, successful or not; 0 means none has happened in this
     * process.
     */
    private static long lastTime;
    
    /**
     * Written only by saveAppList.
     */
    public static volatile int requestAppStatus; // 0:获取成功，1：获取失败

    public static boolean shouldLoadBanner() {
        // True only after at least one save and when more than 6 hours (21,600,000 ms) have
        // passed; a save at time t gives true from t + 6h + 1ms.
        return lastTime > 0 && System.currentTimeMillis() - lastTime > 6 * 3600 * 1000;
    }

    public static void saveAppList(FNHttpsTrans trans) {
        // The timestamp is set before the success check, so a failed fetch also delays the next
        // banner reload.
        lastTime = System.currentTimeMillis();
        // The cast needs a GetAppListTrans; any other transaction type throws ClassCastException.
        GetAppListTrans resultTrans = (GetAppListTrans) trans;
        if (resultTrans.isSuccess()) {
            GetAppListResInfo resInfo = (GetAppListResInfo) resultTrans.getResData();
            companyItems = resInfo.getCompanys();
            String json = JSON.toJSONString(companyItems);
            // The JSON copy lets getCompanyList rebuild the list after the process restarts.
            FNPreferences.APPLIST.put(json);
            long currentTimeMillis = System.currentTimeMillis();
            FNPreferences.BIZ_CONTACT_UPDATE_TIME.put(currentTimeMillis);

            NoticeCache.handleImpNoticeApp();
            AppHelper.requestAppStatus = 0;
        } else {
            AppHelper.requestAppStatus = 1;
        }
    }

    public static void updateAppList(List<AppItem> appItems) {
        List<CompanyItem> companyItems = getCompanyList();
    }

    public static List<CompanyItem> getCompanyList() {
        // Always parses preferences and ignores the static cache; a missing value defaults to
        // "[]", which gives an empty list.
        String json = FNPreferences.APPLIST.getString("[]");
        return JSON.parseArray(json, CompanyItem.class);
    }

    /**
     * An empty id, no matching company or a null list gives a new empty list; a match returns the
     * cached list itself, not a copy.
     */
    public static List<AppItem> getAppItems(String myK12Id) {
        if (TextUtils.isEmpty(myK12Id)) {
            return new ArrayList<AppItem>();
        }
        if (companyItems == null) {
            companyItems = getCompanyList();
        }
        if (companyItems != null && companyItems.size() > 0) {
            for (CompanyItem companyitem : companyItems) {
                if (myK12Id.equals(companyitem.getCompanyId())) {
                    if (companyitem.getAppList() == null) {
                        return new ArrayList<AppItem>();
                    }
                    return companyitem.getAppList();
                }
            }
        }

        return new ArrayList<AppItem>();
    }

    public static boolean hasApp(String companyId, String appId) {
        List<AppItem> appItems = getAppItems(companyId);
        boolean hasApp = false;
        // The appId match ignores case here, while getAppItem uses an exact match.
        for (AppItem appItem : appItems) {
            if (appItem.getAppId().equalsIgnoreCase(appId)) {
                hasApp = true;
                break;
            }
        }
        return hasApp;
    }

    /**
     * Same lookup as getAppItems, returning the company's banner list.
     */
    public static List<BannerBean> getBanners(String myK12Id) {
        if (TextUtils.isEmpty(myK12Id)) {
            return new ArrayList<BannerBean>();
        }
        if (companyItems == null) {
            companyItems = getCompanyList();
        }
        if (companyItems != null && companyItems.size() > 0) {
            for (CompanyItem companyitem : companyItems) {
                if (myK12Id.equals(companyitem.getCompanyId())) {
                    if (companyitem.getBannerList() == null) {
                        return new ArrayList<BannerBean>();
                    }
                    return companyitem.getBannerList();
                }
            }
        }
        return new ArrayList<BannerBean>();
    }

    /**
     * Same lookup as getAppItems, returning the company's message-pass apps.
     */
    public static List<AppItem> getMsgPassAppItems(String myK12Id) {
        if (TextUtils.isEmpty(myK12Id)) {
            return new ArrayList<AppItem>();
        }
        if (companyItems == null) {
            companyItems = getCompanyList();
        }
        if (companyItems != null && companyItems.size() > 0) {
            for (CompanyItem companyitem : companyItems) {
                if (myK12Id.equals(companyitem.getCompanyId())) {
                    if (companyitem.getMsgPassList() == null) {
                        return new ArrayList<AppItem>();
                    }
                    return companyitem.getMsgPassList();
                }
            }
        }
        return new ArrayList<AppItem>();
    }

    /**
     * Reads preferences on every call and skips the cache; a matching company's app list is
     * returned as it is, which may be null.
     */
    public static List<AppItem> getAppItemsInSP(String myK12Id) {
        if (TextUtils.isEmpty(myK12Id)) {
            return new ArrayList<AppItem>();
        }

        List<CompanyItem> companyItems = getCompanyList();
        if (companyItems != null && companyItems.size() > 0) {
            for (CompanyItem companyitem : companyItems) {
                if (myK12Id.equals(companyitem.getCompanyId())) {
                    return companyitem.getAppList();
                }
            }
        }
        return new ArrayList<AppItem>();
    }

    public static List<AppItem> getAppItemsNoContact(String myK12Id) {
        // A new list is built, so removing the contact app does not change the cached company
        // lists.
        List<AppItem> appItems = new ArrayList<AppItem>();
        //已安装应用
        appItems.addAll(getAppItems(myK12Id));
        //为安装（消息透传）
        appItems.addAll(getMsgPassAppItems(myK12Id));
        //联系人模块单独考虑NPE的问题
        for (AppItem item : appItems) {
            if (item.getAppId().equals(WorkConfig.CONTACT_APPID)) {
                appItems.remove(item);
                // Only the first contact entry is removed; leaving the loop right after the
                // removal avoids the ConcurrentModificationException that the next iteration would
                // throw.
                break;
            }
        }

        return appItems;
    }

    /**
     * Builds the same result as getAppItemsNoContact.
     */
    public static List<AppItem> getAllAppNoContact(String myK12Id) {
        List<AppItem> list = new ArrayList<AppItem>();
        //已安装应用
        list.addAll(getAppItems(myK12Id));
        //为安装（消息透传）
        list.addAll(getMsgPassAppItems(myK12Id));
        //联系人模块单独考虑NPE的问题
        for (AppItem item : list) {
            if (item.getAppId().equals(WorkConfig.CONTACT_APPID)) {
                list.remove(item);
                break;
            }
        }

        return list;
    }

    /**
     * Exact, case-sensitive appId match; the returned item is the cached object, so edits to it
     * are shared.
     */
    public static AppItem getAppItem(String companyId, String appId) {
        if (TextUtils.isEmpty(companyId)) {
            return null;
        }
        List<AppItem> items = AppHelper.getAppItems(companyId);
        if (items == null || items.size() <= 0) {
            return null;
        }
        for (AppItem item : items) {
            if (item.getAppId().equals(appId)) {
                return item;
            }
        }
        return null;
    }

    public static void setRedDot(String appId, WorkConfig.RedDotType type, int count) {
        // Looks up the app in the current session's company; if it is not found, nothing changes.
        AppItem item = AppHelper.getAppItem(UserSession.getCompanyId(), appId);
        if (item != null) {
            item.setType(type);
            item.setCount(count);
        }
    }
}
