package im.yixin.b.qiye.module.main.boss.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.NoticesTableHelper;
import im.yixin.b.qiye.module.clouddisk.activity.TeamCloudDiskListActivity;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.main.boss.BossItem;
import im.yixin.b.qiye.module.main.boss.BossUtil;
import im.yixin.b.qiye.module.main.boss.item.BossDoubleTitleItem;
import im.yixin.b.qiye.module.main.boss.item.BossNullShortItem;
import im.yixin.b.qiye.module.main.boss.item.BossSingleTitleItem;
import im.yixin.b.qiye.module.main.boss.item.BossThirdTitleItem;
import im.yixin.b.qiye.module.me.PrivacyFlags;
import im.yixin.b.qiye.module.settings.activity.SettingsActivity;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivity;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.email.activity.EmailTipActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailListActivity;
import im.yixin.b.qiye.module.work.importantnotice.Notice;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.TSCountReqInfo;
import im.yixin.b.qiye.network.http.res.GetImportantNoticeResInfo;
import im.yixin.b.qiye.network.http.res.TSCountResInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.GetImportantNoticeTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.TSCountTrans;
import im.yixin.b.qiye.network.http.trans.TelConferenceTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Home grid for boss mode: header items first, then visible ordinary apps, then the settings
 * entry, laid out two per row. The list is rebuilt from scratch on every reload.
 */
public class AppFragment extends TFragment implements AdapterView.OnItemClickListener, ViewTypeProvider {
    private List<BossItem> items = new ArrayList<BossItem>();
    private GetImportantNoticeResInfo importantNotice;
    private GridView gridView;
    private BaseAdapter adapter;
    private TSCountResInfo tsCount;
    private TelBookConferenceResInfo telConference;

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of holder classes returned by viewHolderAtPosition, which
        // is four.
        return 4;
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        // Types 1 to 4 map to the four holders; any other type yields null.
        switch (((BossItem) (adapter.getItem(position))).type) {
            case 1:
                return BossThirdTitleItem.class;
            case 2:
                return BossDoubleTitleItem.class;
            case 3:
                return BossSingleTitleItem.class;
            case 4:
                return BossNullShortItem.class;
            default:
                return null;
        }
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boss_app_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid and adapter are set up before reloadAppItems, which calls notifyDataSetChanged
        // and resizes the grid.
        gridView = (GridView) getView().findViewById(R.id.gridview_app);
        adapter = new BaseListAdapter(getContext(), items, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        reloadAppItems();
        // The feed count of 10 is what case 2040 in onReceiveRemote checks, so only these requests
        // update tsCount.
        FNHttpClient.tsCount(10, true, true);
        FNHttpClient.telConference();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 老板版首页Boss通知刷新
        if (FNPreferences.IS_BOSS_MODE.getBoolean(false)) {
            FNHttpClient.getImportantNotice(UserSession.getAccount());
        }
    }

    /**
     * Rebuilds items in display order. The parity steps at the end keep the count even, so every
     * grid row holds two cells and updateGridHeight counts rows correctly.
     */
    private void reloadAppItems() {
        List<AppItem> appItems = AppHelper.getAppItemsInSP(UserSession.getCompanyId());
        items.clear();

        AppItem appItem = findAppItem(appItems, "workcircle");
        if (isItemVisible(appItem)) {
            Context context = getContext();
            // With no count yet, or with both counts zero, the no-news text is shown.
            if (tsCount == null || (tsCount.getNewFeed() == 0 && tsCount.getRelated() == 0)) {
                items.add(new BossItem(appItem.getAppId(), appItem.getAppName(), context.getString(R.string.worksns_no_new)));
            } else {
                // The related count takes precedence over new feeds and also picks the message
                // text. Counts above 99 show as 99; for example, 150 related gives 99.
                int count = tsCount.getRelated() == 0 ? tsCount.getNewFeed() : tsCount.getRelated();
                String msg = context.getString(tsCount.getRelated() == 0 ? R.string.worksns_msg_count : R.string.worksns_new_msg_count, Math.min(count, 99));
                String from = "";
                if (tsCount.getFeeds() != null && tsCount.getFeeds().size() > 0) {
                    // Only the first getNewFeed() feeds are scanned, bounded by the list size.
                    // from stays empty when all of them are the user's own.
                    for (int i = 0; i < tsCount.getNewFeed() && i < tsCount.getFeeds().size(); i++) {
                        String uid = String.valueOf(((TSComment) tsCount.getFeeds().get(i)).getUid());
                        // 取第一条非本人动态的发布者
                        if (!UserSession.getAccount().equals(uid)) {
                            from = ContactsDataCache.getInstance().getContactName(uid);
                            break;
                        }
                    }
                }
                items.add(new BossItem(appItem.getAppId(), appItem.getAppName(), msg, from));
            }
        }
        appItem = findAppItem(appItems, "conference");
        if (isItemVisible(appItem)) {
            // The conference item always uses type 3 and carries no status text.
            items.add(new BossItem(3, appItem.getAppId(), appItem.getAppName()));
        }
        appItem = findAppItem(appItems, "bossnotice");
        if (isItemVisible(appItem)) {
            Context context = getContext();

            int count = (int) NoticesTableHelper.count();
            // The empty text depends on whether the last notice response marked the user as
            // sender. Before any response arrives, the plain empty text is used.
            String empty = context.getString((importantNotice != null && importantNotice.isIzSender()) ? R.string.notice_empty_publish : R.string.notice_empty);

            if (count <= 0) {
                items.add(new BossItem(appItem.getAppId(), appItem.getAppName(), empty));
            } else {
                // A positive count with no top notice still falls back to the empty text.
                Notice notice = NoticesTableHelper.getTopNotice();
                if (notice == null) {
                    items.add(new BossItem(appItem.getAppId(), appItem.getAppName(), empty));
                } else {
                    String msg = context.getString(R.string.notice_unread_count, Math.min(count, 99));
                    String from = context.getString(R.string.notice_from, notice.getCreateName());

                    items.add(new BossItem(appItem.getAppId(), appItem.getAppName(), msg, from));
                }
            }
        }
        // The user's config (mail master flag) picks the mail entry. Without it, the inline email
        // entry is added for biz users with the load flag set. With it, the emailmaster entry is
        // added, showing a tip text while no mail is bound.
        if (!PrivacyFlags.isMailMasterEnabled()) {
            if (UserSession.isBiz()) {
                if (FNPreferences.IS_LOAD_BIND_INLINE_EMAIL.getBoolean(false)) {
                    Context context = getContext();
                    List<String> list = JSON.parseArray(FNPreferences.BIND_INLINE_MAIL.getString("[]"), String.class);
                    String email = ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount());
                    // unreadEmailCount starts at 0 and is changed only by action 3015.
                    int count = unreadEmailCount;
                    // The unread count is shown only when the user's own email is among the bound
                    // addresses; otherwise a binding tip is shown.
                    if (list.contains(email)) {
                        if (count > 0) {
                            items.add(new BossItem("inline_email_appid", context.getString(R.string.email_notify), context.getString(R.string.email_notify_unread_count, Math.min(count, 99)), ""));
                        } else {
                            items.add(new BossItem("inline_email_appid", context.getString(R.string.email_notify), context.getString(R.string.email_notify_empty)));
                        }
                    } else {
                        items.add(new BossItem("inline_email_appid", context.getString(R.string.email_notify), context.getString(R.string.email_notify_tip)));
                    }
                }
            }
        } else {
            Context context = getContext();
            List<String> list = JSONArray.parseArray(AccountPrefs.getBindMail(), String.class);
            if (list == null || list.size() <= 0) {
                items.add(new BossItem("emailmaster", context.getString(R.string.app_email_name), context.getString(R.string.app_email_tip)));
            } else {
                items.add(new BossItem(3, "emailmaster", context.getString(R.string.app_email_name)));
            }
        }

        List<BossItem> appList = new ArrayList<BossItem>();
        List<AppItem> sortedAppItems = AppHelper.getAppItemsInSP(UserSession.getCompanyId());
        if (sortedAppItems != null) {
            Collections.sort(sortedAppItems);
            // 条目数为奇数时，先用第一个普通应用补齐当前行
            if (items.size() > 0 && items.size() % 2 == 1) {
                for (int i = 0; i < sortedAppItems.size(); i++) {
                    AppItem app = sortedAppItems.get(i);
                    // Apps for which isBossHeadApp is true are skipped, as are hidden ones.
                    if (!BossUtil.isBossModule(app.getAppId()) && app.getVisible() == 1) {
                        // The filler copies the last header's type so both cells of the row share
                        // one height in updateGridHeight. For example, with three type-3 headers,
                        // the first app becomes type 3 and completes row two.
                        appList.add(new BossItem(items.get(items.size() - 1).type, app.getAppId(), app.getAppName()));
                        // Removed so the loop below doesn't add it again; the break right after
                        // means the shifted indices are never read.
                        sortedAppItems.remove(i);
                        break;
                    }
                }
            }
            for (AppItem app : sortedAppItems) {
                if (!BossUtil.isBossModule(app.getAppId()) && app.getVisible() == 1) {
                    // All remaining apps use type 4, which updateGridHeight sizes at 90 dp.
                    appList.add(new BossItem(4, app.getAppId(), app.getAppName()));
                }
            }
        }
        items.addAll(appList);
        // Settings takes the previous item's type when it closes an odd row; otherwise it starts a
        // new row as type 4.
        items.add(new BossItem((items.size() % 2 == 1) ? items.get(items.size() - 1).type : 4, "SETTING", getString(R.string.setting)));
        // If settings opened a new row, a blank item of the same type pads it. For example, 4
        // items plus settings make 5, and the padding makes 6.
        if (items.size() % 2 == 1) {
            items.add(new BossItem(items.get(items.size() - 1).type, "", ""));
        }
        adapter.notifyDataSetChanged();
        updateGridHeight();
    }

    private static boolean isItemVisible(AppItem item) {
        // A missing app, or any visibility other than 1, counts as hidden.
        return item != null && item.getVisible() == 1;
    }

    private void updateGridHeight() {
        int height = 0;
        // 每行两个条目，按行首条目类型计算行高
        for (int i = 0; i < items.size(); i += 2) {
            // Each row adds 1 dp beyond its cell height. For example, two type-3 rows and one
            // type-4 row give 120+1+120+1+90+1 = 333 dp.
            height = height + (items.get(i).type == 4 ? 90 : 120) + 1;
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The height is set explicitly so every row fits, converted from dp to pixels.
        params.height = ScreenUtil.dpToPx(height);
        gridView.setLayoutParams(params);
        gridView.invalidate();
    }

    private static AppItem findAppItem(List<AppItem> appItems, String appId) {
        // A null list finds nothing; otherwise the first entry with an equal id wins.
        if (appItems == null) {
            return null;
        }
        for (AppItem a : appItems) {
            if (a.getAppId().equals(appId)) {
                return a;
            }
        }

        return null;
    }

    private int unreadEmailCount = 0;

    @Override
    public void onReceiveRemote(Remote remote) {
        // Remotes can arrive after detach. reloadAppItems needs a context and getString, so
        // remotes are dropped in that state.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        switch (remote.action) {
            case 2025:
                reloadAppItems();
                break;
            case 2009:
                if (GetUserInfoTrans.isGetMyInfoSuccess(remote)) {
                    reloadAppItems();
                }
                break;
            case 2040: {
                TSCountTrans trans = (TSCountTrans) remote.getObject();
                TSCountReqInfo reqInfo = (TSCountReqInfo) trans.getReqData();
                // Only responses to requests for 10 feeds are handled, matching the requests this
                // fragment sends.
                int num = reqInfo.getFeedNum();

                // 获取个人最新\最相关信息
                if (num == 10) {
                    // A failed request keeps the previous tsCount but still rebuilds the list.
                    // Actions 2048 and 2054 behave the same way.
                    if (trans.isSuccess()) {
                        tsCount = (TSCountResInfo) trans.getResData();
                    }
                    reloadAppItems();
                }
            }
            break;
            case 2048: {
                GetImportantNoticeTrans trans = (GetImportantNoticeTrans) remote.getObject();
                if (trans.isSuccess()) {
                    importantNotice = (GetImportantNoticeResInfo) trans.getResData();
                }
                reloadAppItems();
            }
            break;
            case 7008:
            case 3005:
            case 3004:
                // 刷新未读个数
                if (FNPreferences.IS_BOSS_MODE.getBoolean(false)) {
                    FNHttpClient.tsCount(10, true, true);
                }
                break;
            case 7007:
            case 7006:
                reloadAppItems();
                break;
            case 3008:
                // The payload must be a Boolean; false triggers no refresh here.
                if ((boolean) remote.getObject()) {
                    FNHttpClient.tsCount(10, true, true);
                    // 会议
                    FNHttpClient.telConference();
                    // 重大通知
                    FNHttpClient.getImportantNotice(UserSession.getAccount());
                }
                break;
            case 3002:
                reloadAppItems();
                break;
            case 3009:
                // Outside boss mode the dialog is not shown.
                if (!FNPreferences.IS_BOSS_MODE.getBoolean(false)) {
                    return;
                }
                String message = (String) remote.getObject();
                MessageDialogs.showMessageDialog(getContext(), getString(R.string.bind_mail_success), message, getString(R.string.iknow), true, null).show();
                break;
            case 2052:
                reloadAppItems();
                break;
            case 2054: {
                TelConferenceTrans trans = (TelConferenceTrans) remote.getObject();
                if (trans.isSuccess()) {
                    telConference = (TelBookConferenceResInfo) trans.getResData();
                }
                reloadAppItems();
            }
            break;
            case 2067:
                reloadAppItems();
                break;
            case 3015:
                // The payload must be an Integer holding the unread email count.
                unreadEmailCount = (int) remote.getObject();
                reloadAppItems();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Fixed ids are handled first; any other title is looked up as an app id further down.
        BossItem item = (BossItem) adapter.getItem(position);
        Activity activity = getActivity();

        if (item.title.equals("inline_email_appid")) {
            List<String> list = JSON.parseArray(FNPreferences.BIND_INLINE_MAIL.getString("[]"), String.class);
            String email = ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount());
            // This is the same binding check as in reloadAppItems: the list opens if the user's
            // email is bound, otherwise the bind screen opens.
            if (list.contains(email)) {
                InlineEmailListActivity.start(activity);
            } else {
                InlineEmailBindActivity.start(activity);
            }
            return;
        } else if (item.title.equals("emailmaster")) {
            boolean proceed = true;
            List<String> list = JSONArray.parseArray(AccountPrefs.getBindMail(), String.class);
            if (list != null && list.size() > 0) {

                int code = com.master.lib.api.MailMasterApi.checkInstallState(activity);
                // Code 0 continues; 1, 2 and any other value stop, at most after showing a dialog.
                switch (code) {
                    case 0:
                        proceed = true;
                        break;
                    case 1:
                        proceed = false;
                        BossUtil.showDlproDialog(activity, activity.getString(R.string.email_goto_download_msg),
                                activity.getString(R.string.email_goto_download));
                        break;
                    case 2:
                        BossUtil.showDlproDialog(activity, activity.getString(R.string.email_goto_update_msg),
                                activity.getString(R.string.email_goto_update));
                        proceed = false;
                        break;
                    default:
                        proceed = false;
                        break;
                }
                if (!proceed) {
                    return;
                }
                // 跳转统一邮件
                com.master.lib.api.MailMasterRequest data = new com.master.lib.api.MailMasterRequest();
                data.type = 3;
                // Only the first bound address is passed on.
                data.account = list.get(0);
                com.master.lib.api.MailMasterApi.sendRequest(activity, data);
            } else {
                // With no bound mail, the tip screen opens instead.
                EmailTipActivity.start(activity, true);
            }
            return;
        } else if (item.title.equals("SETTING")) {
            SettingsActivity.start(activity);
            return;
        }

        AppItem appItem = AppHelper.getAppItem(UserSession.getCompanyId(), item.title);
        if (appItem != null) {
            String appId = appItem.getAppId();
            // 打开应用
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appItem.getUrl())) {
                if (appItem.getUrl().startsWith("yixinwork")) {
                    // This URL is compared ignoring case; the others must match exactly.
                    if ("yixinwork://local_actions/clouddisk".equalsIgnoreCase(appItem.getUrl())) {// 工作群文件
                        TeamCloudDiskListActivity.start(activity);
                    } else if ("yixinwork://local_actions/workgroup".equals(appItem.getUrl())) {// 工作群
                        // Before any count arrives, 1 is passed.
                        TeamSnsTimelineActivity.launch(activity, tsCount == null ? 1 : tsCount.getRelated());
                    } else if ("yixinwork://local_actions/confmeeting".equals(appItem.getUrl())) {// 会议
                        TelMainActivity.start(activity, 4);
                    } else {
                        // Unrecognised yixinwork URLs open a fixed page rather than the item's own
                        // URL.
                        WebViewActivity.startApp(activity, "https://portal.example/clientUpdate", true, appId);
                    }
                } else if ("contact".equals(appId)) {
                    // The contact app uses startJudgeFirst rather than startApp.
                    WebViewActivity.startJudgeFirst(activity, appItem.getUrl(), "");
                } else {
                    WebViewActivity.startApp(activity, appItem.getUrl(), true, appId);
                }
            }
        }
    }

    @Override
    public int getContainerId() {
        return R.id.app_container;
    }

}
