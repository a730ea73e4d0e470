/*
 * Helpers for the app aide session: its localized name, its fixed account, the list of apps that
 * have aide data, and an app's status found by id or by URL. The list joins the company's apps,
 * which supply the names, with the rows of the app-aide table. Both status lookups check the
 * message-pass apps before the company's app items, so an app found in both reports msgapp.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;

import im.yixin.b.qiye.common.pinyin.ContactSortUtils;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.table.AppAideTableHelper;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class AppAideHelper {

    /**
     * Read once when the class is initialized, from the session context, so later locale changes
     * do not reach this name.
     */
    private static final String appAideName = UserSession.getContext().getString(R.string.app_aide);

    public static String getAppAideName() {
        return appAideName;
    }

    /**
     * TextUtils.equals is used, so a null account never matches.
     */
    public static boolean isAppAideAccount(String value) {
        return TextUtils.equals(getAppAideAccount(), value);
    }

    /**
     * The app aide's account, the one isAppAideAccount matches.
     */
    public static String getAppAideAccount() {
        return "1";
    }

    /**
     * Builds one item per app-aide table row that has data. Each item takes the name of the
     * company app with the same id, or the row's head title when that name is null or empty. The
     * list is sorted by the contact sort key of the names.
     */
    public static List<AppItem> getAppAideList() {
        List<AppItem> list = AppHelper.getAllAppNoContact(UserSession.getCompanyId());
        // Maps app id to app name; if ids repeat, the later app in the list wins.
        final HashMap<String, String> map = new HashMap<>();
        for (AppItem item : list) {
            map.put(item.getAppId(), item.getAppName());
        }

        final List<AppAideInfo> infoList = AppAideTableHelper.queryAppHasDataInfos();
        List<AppItem> appItemList = new ArrayList<>();
        for (AppAideInfo info : infoList) {
            AppItem item = new AppItem();
            item.setAppId(info.getAppId());

            String value = map.get(info.getAppId());
            if (TextUtils.isEmpty(value)) {
                value = info.getHeadTitle();
            }
            item.setAppName(value);
            appItemList.add(item);
        }

        Collections.sort(appItemList, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem o1, AppItem o2) {
                final String s1 = ContactSortUtils.getSortKey(o1.getAppName());
                final String s2 = ContactSortUtils.getSortKey(o2.getAppName());
                return ContactSortUtils.compare(s1, s2);
            }
        });

        return appItemList;
    }

    /**
     * Returns msgapp if any message-pass app has this id. Otherwise the first company app item
     * with the id decides: visible flag 1 gives normal, and any other value, for example 0, gives
     * invisible. No match at all gives none.
     */
    public static AppStatus getAppStatusByAppId(String appItemId) {
        for (AppItem item : AppHelper.getMsgPassAppItems(UserSession.getCompanyId())) {
            if (TextUtils.equals(item.getAppId(), appItemId))
                return AppStatus.msgapp;
        }

        for (AppItem item : AppHelper.getAppItems(UserSession.getCompanyId())) {
            if (TextUtils.equals(item.getAppId(), appItemId)) {
                if (item.getVisible() == 1)
                    return AppStatus.normal;
                else
                    return AppStatus.invisible;
            }
        }
        return AppStatus.none;
    }

    /**
     * Same order and outcomes as getAppStatusByAppId, but matched on URL. A null url matches items
     * whose URL is also null, because TextUtils.equals treats two nulls as equal.
     */
    public static AppStatus getAppStatusByUrl(String url) {
        for (AppItem item : AppHelper.getMsgPassAppItems(UserSession.getCompanyId())) {
            if (TextUtils.equals(item.getUrl(), url))
                return AppStatus.msgapp;
        }

        for (AppItem item : AppHelper.getAppItems(UserSession.getCompanyId())) {
            if (TextUtils.equals(item.getUrl(), url)) {
                if (item.getVisible() == 1)
                    return AppStatus.normal;
                else
                    return AppStatus.invisible;
            }
        }
        return AppStatus.none;
    }

    /**
     * AppStatusChecker treats normal and msgapp as present, and invisible and none as a reason to
     * refresh.
     */
    public enum AppStatus {
        normal,
        invisible,
        msgapp,
        none
    }
}
