/*
 * Drives the work tab: it shows a banner carousel and a grid of company apps, both read from
 * AppHelper for the current company, and hosts an email fragment and a supervision fragment. Each
 * time the tab becomes current, onCurrent rebuilds banner and grid data from AppHelper and,
 * depending on AppHelper.requestAppStatus, asks FNHttpClient to fetch the app list again; that
 * result comes back through onReceiveRemote, which reloads. appsDataset and bannerBeans are shared
 * by the loaders, the adapter, the click handlers and the empty-state hint. Red-dot state for the
 * circle app is written into AppHelper before the adapter is notified.
 */
package im.yixin.b.qiye.module.work.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import im.yixin.b.qiye.common.banner.Banner;
import im.yixin.b.qiye.common.banner.listener.BannerClickListener;
import im.yixin.b.qiye.common.banner.loader.BannerImageLoader;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.NumberParser;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.ExpandableHeightGridView;
import im.yixin.b.qiye.module.clouddisk.activity.TeamCloudDiskListActivity;
import im.yixin.b.qiye.module.main.fragment.MainTabFragment;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivity;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsMsgCountManager;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.b.qiye.module.work.adapter.AppsAdapter;
import im.yixin.b.qiye.module.work.email.fragment.EmailContainerFragment;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.module.work.model.BannerBean;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 工作界面处理
 */
public class AppsSpaceFragment extends MainTabFragment implements View.OnClickListener {

    private Banner banner;

    private ExpandableHeightGridView appsGridView;

    private List<AppItem> appsDataset;

    private TextView noAppHint;

    private AppsAdapter appsAdapter;

    private EmailContainerFragment emailFragment;

    private List<BannerBean> bannerBeans;

    private SupervisionFragment supervisionFragment;

    @Override
    public void onAttach(Context context) {
        // Allocated at attach time so initViews, reload and the loaders find non-null lists.
        appsDataset = new ArrayList<>();
        bannerBeans = new ArrayList<>();
        super.onAttach(context);
    }

    private void initViews() {
        banner = (Banner) getView().findViewById(R.id.op_banner);
        appsGridView = (ExpandableHeightGridView) getView().findViewById(R.id.op_apps);
        noAppHint = (TextView) getView().findViewById(R.id.op_noapps_hint);
        // AppsAdapter is given appsDataset itself; getAppsList changes that list and reload then
        // calls notifyDataSetChanged to redraw the grid.
        appsAdapter = new AppsAdapter(appsDataset, getActivity());
        appsGridView.setAdapter(appsAdapter);
        appsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAppClick(position);

            }
        });
        // Sets the empty-state hint straight away, before any app data has been loaded here.
        showSpecialView();
        // Both child fragments are created and added here; onCurrent checks them for null so calls
        // before this point are skipped.
        emailFragment = new EmailContainerFragment();
        ((TActionBarActivity) getActivity()).addFragment(emailFragment);
        supervisionFragment = new SupervisionFragment();
        ((TActionBarActivity) getActivity()).addFragment(supervisionFragment);
    }

    /**
     * Routes a grid tap: cells without an appId or URL are ignored, URLs with the native tag open
     * built-in screens or another installed app, and all remaining URLs open in WebViewActivity.
     */
    private void onAppClick(int position) {
        AppItem appItem = appsDataset.get(position);
        String appId = appItem.getAppId();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appItem.getUrl())) {
            return;
        }
        // Native-tagged URLs are tested in order: cloud disk (case-insensitive match), work
        // circle, conference (an event is tracked first), then external-app URLs by prefix.
        if (appItem.getUrl().startsWith(WorkConfig.NATIVE_APP_TAG)) {
            if (WorkConfig.YUNPAN_URL.equalsIgnoreCase(appItem.getUrl())) {
                TeamCloudDiskListActivity.start(getActivity());
                return;
            }

            if (WorkConfig.WORKCIRCLE_URL.equals(appItem.getUrl())) {
                openWorkCircle();
                return;
            }

            if (WorkConfig.CONFERENCE_URL.equals(appItem.getUrl())) {
                trackEvent("Telecon_Work_Mobile_aos", null);
                openPhoneMeetting();
                return;
            }
            if (appItem.getUrl().startsWith(WorkConfig.ENTER_EXTERNAL_APP)) {
                Uri uri = Uri.parse(appItem.getUrl());

                // The package to launch is taken from the aos query parameter of the item URL.
                String aos = uri.getQueryParameter("aos");

                enterExtApp(aos);
                return;
            }

            // A native-tagged URL that matches none of the known screens opens
            // WorkConfig.UPGRADE_URL instead of the item's own URL.
            WebViewActivity.startApp(getActivity(), WorkConfig.UPGRADE_URL, true, appId);
            return;
        }
        // The notice app takes the same WebViewActivity call as the default path below.
        if (WorkConfig.IMP_NOTICE_APPID.equals(appId)) {
            WebViewActivity.startApp(getActivity(), appItem.getUrl(), true, appId);
            return;
        }
        WebViewActivity.startApp(getActivity(), appItem.getUrl(), true, appId);
    }

    /**
     * Launches another installed app by package name; when the package manager returns no launch
     * intent, the tap does nothing.
     */
    private void enterExtApp(String packageName) {

        PackageManager pm = UserSession.getContext().getPackageManager();
        Intent appIntent = pm.getLaunchIntentForPackage(packageName);
        if (appIntent != null) {
            startActivity(appIntent);
        }
    }


    @Override
    protected void onInit() {
        initViews();
    }

    private void refreshBanner() {
        getBannerList();
        List<Object> list = new ArrayList<>();
        if (bannerBeans != null && bannerBeans.size() > 0) {
            for (BannerBean bannerBean : bannerBeans) {
                list.add(bannerBean.getUrl());
            }

        } else {
            list.add("drawable://" + R.drawable.home_default_banner_bg);
        }
        banner.imageUrls = list;
        banner.imageLoader = new BannerImageLoader();
        banner.bannerStyle = 0;
        banner.bannerClickListener = new BannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // Reads bannerBeans at click time and shifts position down by one before indexing;
                // while the list is empty, as with the default image, a click does nothing.
                if (bannerBeans != null && bannerBeans.size() > 0) {
                    String url = bannerBeans.get(position - 1).getLink();
                    trackEvent("ClickBanner", null);
                    WebViewActivity.start(getContext(), url);
                }

            }
        };
        banner.start();
    }


    private void getBannerList() {
        // Clearing first means a null or empty result from AppHelper leaves no stale banners
        // behind.
        bannerBeans.clear();
        List<BannerBean> bannerBeanList = AppHelper.getBanners(UserSession.getCompanyId());
        if (bannerBeanList != null && bannerBeanList.size() > 0) {
            bannerBeans.addAll(bannerBeanList);
        }
    }

    /**
     * Rebuilds the grid data: load all apps for the company, drop the unwanted ones, sort, then
     * pad to an even count.
     */
    private void getAppsList() {
        appsDataset.clear();
        List<AppItem> appItems = AppHelper.getAppItems(UserSession.getCompanyId());
        if (appItems != null) {
            appsDataset.addAll(appItems);
        }
        Iterator<AppItem> iterator = appsDataset.iterator();
        while (iterator.hasNext()) {
            AppItem item = iterator.next();
            // An item is kept only when visible is 1 and CONTACT_APPID does not end with its
            // appId; everything else is removed through the iterator, which avoids
            // ConcurrentModificationException while looping.
            if (item.getVisible() == 1 && !WorkConfig.CONTACT_APPID.endsWith(item.getAppId())) {
                continue;
            }
            iterator.remove();
        }
        sortApps();
        // Pads an odd, non-empty list with one blank AppItem: 5 visible apps become 6, while an
        // empty list stays empty so showSpecialView can show its hint.
        if (appsDataset.size() > 0 && appsDataset.size() % 2 != 0) {
            appsDataset.add(getEmptyCell());
        }

    }

    /**
     * 排序
     */
    private void sortApps() {
        // Sorts by parsed sortNum, largest first: comparing "3" with "5" returns 5 - 3 = 2, so the
        // item with 5 comes first. Items whose sortNum parses to null are placed ahead of all
        // numbered items and keep their relative order among themselves.
        Collections.sort(appsDataset, new Comparator<AppItem>() {

            @Override
            public int compare(AppItem lhs, AppItem rhs) {
                Integer v1 = NumberParser.parseInteger(lhs.getSortNum());
                Integer v2 = NumberParser.parseInteger(rhs.getSortNum());
                if (v1 == null) {
                    return v2 == null ? 0 : -1;
                }
                if (v2 == null) {
                    return 1;
                }
                return v2 - v1;
            }
        });
    }

    private AppItem getEmptyCell() {
        return new AppItem();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        reload();
        // A network refresh is requested when requestAppStatus is 1 (the state showSpecialView
        // presents as op_error_app), or when it is 0 and AppHelper.shouldLoadBanner() returns
        // true; status 2 requests nothing.
        if (AppHelper.requestAppStatus == 1) {
            FNHttpClient.getAppList(UserSession.getAccount());
        } else if (AppHelper.requestAppStatus == 0 && AppHelper.shouldLoadBanner()) {
            FNHttpClient.getAppList(UserSession.getAccount());
        }
        if (emailFragment != null) {
            emailFragment.refresh();
        }
        // Only an attached supervision fragment is asked to fetch, and without force, so its
        // one-hour throttle applies.
        if (supervisionFragment != null && supervisionFragment.isAdded()) {
            supervisionFragment.fetchSupervision(false);
        }


    }

    @Override
    public void onLeave() {
        super.onLeave();


    }

    /**
     * Does nothing unless this tab is current. The normal path refreshes banner and grid data,
     * notifies the adapter and updates the hint; if appsDataset is null, both lists are recreated
     * and loaded and initViews rebinds every view, which also creates and adds new email and
     * supervision fragments. The circle red dot is recomputed on both paths.
     */
    private void reload() {
        if (isCurrent()) {
            if (appsDataset != null) {
                refreshBanner();
                getAppsList();
                appsAdapter.notifyDataSetChanged();
                showSpecialView();
            } else {
                appsDataset = new ArrayList<>();
                bannerBeans = new ArrayList<>();
                refreshBanner();
                getAppsList();
                initViews();
            }
            setCircleRedDot();
        }

    }

    /**
     * 数据加载中显示处理
     */

    private void showSpecialView() {
        // The hint shows only when the grid is empty, with its text chosen by requestAppStatus: 0
        // gives op_non_app, 1 op_error_app, 2 op_loading_app; any other value leaves the hint as
        // it was.
        if (appsDataset.size() > 0) {
            noAppHint.setVisibility(View.GONE);
        } else {
            if (AppHelper.requestAppStatus == 0) {
                noAppHint.setVisibility(View.VISIBLE);
                noAppHint.setText(R.string.op_non_app);
            } else if (AppHelper.requestAppStatus == 1) {
                noAppHint.setVisibility(View.VISIBLE);
                noAppHint.setText(R.string.op_error_app);
            } else if (AppHelper.requestAppStatus == 2) {
                noAppHint.setVisibility(View.VISIBLE);
                noAppHint.setText(R.string.op_loading_app);
            }
        }
    }

    /**
     * Message count takes priority over feed count: 3 unread messages and 5 unread feeds give a
     * numbered dot of 3, 0 messages and 5 feeds give a single dot, neither gives no dot. The
     * adapter is then notified so the grid redraws, with a null check for calls before initViews.
     */
    private void setCircleRedDot() {
        int feedUnread = TeamsnsMsgCountManager.getInstance().getFeedUnreadCount();
        int msgUnread = TeamsnsMsgCountManager.getInstance().getMsgUnreadCount();
        if (msgUnread > 0) {
            AppHelper.setRedDot(WorkConfig.CIRCLE_APPID, WorkConfig.RedDotType.NUMB_RED_DOT, msgUnread);
        } else {
            if (feedUnread > 0) {
                AppHelper.setRedDot(WorkConfig.CIRCLE_APPID, WorkConfig.RedDotType.SIGLE_RED_DOT, 0);
            } else {
                AppHelper.setRedDot(WorkConfig.CIRCLE_APPID, WorkConfig.RedDotType.NO_RED_DOT, 0);
            }
        }

        if (appsAdapter != null) {
            appsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {
        // Events that arrive before the fragment is initialised are dropped, because the handlers
        // touch views and the adapter.
        if (!inited()) {
            return;
        }
        // Under what 7000 only action 7008 is handled, by recomputing the circle dot; every other
        // action with that what returns before the switch.
        if (r.what == 7000) {
            if (r.action == 7008) {
                setCircleRedDot();
            }
            return;
        }
        switch (r.action) {
            case 2025:
                FNHttpsTrans trans = (FNHttpsTrans) r.getObject();
                if (trans.isSuccess()) {
                    reload();
                } else {
                    // Setting status 1 before reload makes an empty grid show the error hint and
                    // makes the next onCurrent ask for the list again.
                    AppHelper.requestAppStatus = 1;
                    reload();
                }
                break;
            case 2040:
                setCircleRedDot();
                break;
            case 3004:
                // Clears the circle app's dot whatever its current type.
                AppHelper.setRedDot(WorkConfig.CIRCLE_APPID, WorkConfig.RedDotType.NO_RED_DOT, 0);
                if (appsAdapter != null) {
                    appsAdapter.notifyDataSetChanged();
                }
                break;
            case 3005: {
                AppItem appItem = AppHelper.getAppItem(UserSession.getCompanyId(), WorkConfig.CIRCLE_APPID);
                // Clears the circle dot only when the stored item's type is not a numbered dot, so
                // a pending message count survives this event.
                if (appItem != null && appItem.getType() != WorkConfig.RedDotType.NUMB_RED_DOT) {
                    AppHelper.setRedDot(WorkConfig.CIRCLE_APPID, WorkConfig.RedDotType.NO_RED_DOT, 0);
                    if (appsAdapter != null) {
                        appsAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * 获取团队sns未读消息数量
     */
    public void queryUnreadMsgCount() {
        TeamsnsProtocol.getInstance().getCount(1, true, true);

    }

    private void openWorkCircle() {
        TeamSnsTimelineActivity.launch(getActivity(), 1);
    }

    // 打开电话会议
    private void openPhoneMeetting() {
        TelMainActivity.start(getActivity(), 1);
    }

    @Override
    public void onClick(View v) {

    }
}
