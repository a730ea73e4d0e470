/*
 * Shows a group's past phone conferences as a paged list, lets the user re-create one by tapping
 * its row or start a new one by picking contacts, and shows a floating view while a conference is
 * running. getNowList sends a page request; the reply arrives in onReceiveRemote, which routes it
 * by action code to handleGetNowListRemote, and that handler sets more and clear before refresh
 * merges the rows into dataSet. dataSet is the list the adapter draws from, and the flags clear,
 * telEndClear and more are written by reply handlers and read by refresh. Row taps, the create
 * button and the recreate error dialog act only after TelConfigManager holds the user's config,
 * which initRequest, telNowStart and telNowEnd request.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.common.contacts.ContactCache;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.qiye.module.selector.PhoneMemberFilter;
import im.yixin.qiye.module.selector.PhoneMemberTelHandler;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.adapter.TelNowInGroupHolder;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.tel.TelGetNowListReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelRecreateNowTrans;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStartOrEndMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStateChangeMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TelNowsInGroupActivity extends TelBindServiceActivity implements View.OnClickListener, ViewTypeProvider {
    public static final String ARG_GID = "arg_gid";
    public static final int SELECT_CONTACT_REQ = 1000;
    protected static final int requestSize = 20;
    public static final String ARG_GNAME = "arg_gname";
    private long gId;
    private String gname;
    private PullToRefreshListView nowsList;
    private boolean clear;
    private boolean telEndClear;
    private List<TelGetNowItemResInfo> dataSet;
    private BaseListAdapter<TelGetNowItemResInfo> adapter;
    private View nonHint;
    private FrameLayout listRoot;

    private int more;
    private boolean inForeground;

    /**
     * Launches the screen for a group id given as text; a null or non-numeric id makes
     * Long.parseLong throw, so nothing is started.
     */
    public static void start(Context context, String gid, String gname) {
        final long gId;
        try {
            gId = Long.parseLong(gid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(context, TelNowsInGroupActivity.class);
        intent.putExtra(ARG_GID, gId);
        intent.putExtra(ARG_GNAME, gname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_nows_in_group);
        initData();
        initView();

        // ContactCache.getInstance() is called here and again once the contacts permission is
        // granted in onRequestPermissionsResult.
        if (!PermissionUtils.checkPermission(TelNowsInGroupActivity.this, Manifest.permission.READ_CONTACTS, 4)) {
            ContactCache.getInstance();
        }
        // When offline, an error view is laid over the list instead of sending requests; tapping
        // it removes the view and sends the config and first-page requests without checking the
        // network again.
        if (!NetworkUtils2.checkNetwork(this)) {
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View errorView = listRoot.findViewById(R.id.error_ui_root);
                    if (errorView != null) {
                        listRoot.removeView(errorView);
                    }
                    initRequest();
                }
            };
            // Any earlier error view is removed first, so the list area never holds two stacked
            // copies.
            View oldErrorView = listRoot.findViewById(R.id.error_ui_root);
            if (oldErrorView != null) {
                listRoot.removeView(oldErrorView);
            }
            ViewGroup errorView = (ViewGroup) View.inflate(listRoot.getContext(), R.layout.webview_no_network, null);
            errorView.setOnClickListener(clickListener);
            // The error view covers the whole list area.
            listRoot.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            initRequest();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(getContext(), requestCode, permissions, grantResults);
        // the result arrays are empty when the request was interrupted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ContactCache.getInstance();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A first page is requested when rows are already shown, so coming back shows a fresh one:
        // its reply replaces the rows instead of appending.
        if (dataSet.size() > 0) {
            getNowList(0);
        }
    }

    /**
     * Asks for the user's conference config, whose reply goes to myConfig, and for the first page
     * of the list.
     */
    private void initRequest() {
        TelConfigManager.getInstance().reqMyConfig();
        getNowList(0);
    }

    private void initData() {
        // A missing group id becomes 0, and that value is still sent in every list request.
        gId = getIntent().getLongExtra(ARG_GID, 0);
        gname = getIntent().getStringExtra(ARG_GNAME);
        dataSet = new ArrayList<>();
    }

    /**
     * time 0 asks for the first page; any other value is the last create time of the last row
     * shown, asking for the page after it, with at most 20 rows per page.
     */
    private void getNowList(long time) {
        FNHttpClient.telGetNowList(gId, time, requestSize);
    }

    private void initList() {
        listRoot = (FrameLayout) findViewById(R.id.list_root);

        findViewById(R.id.tel_create_now).setOnClickListener(this);
        nowsList = (PullToRefreshListView) findViewById(R.id.tel_now_list);
        nowsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);


        nowsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the end loads the page after the last row. When offline or with no
                // rows yet, the spinner is stopped at once, because no reply would arrive to stop
                // it.
                if (NetworkUtils2.checkNetwork(getBaseContext())) {
                    if (dataSet.size() > 0) {
                        TelGetNowItemResInfo info = dataSet.get(dataSet.size() - 1);
                        loadMoreData(info);
                    } else {
                        nowsList.onRefreshComplete();
                    }

                } else {
                    nowsList.onRefreshComplete();
                }

            }
        });
        nowsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps are ignored while CallStateGuard reports that no call can be started, and
                // also until the user's config has arrived.
                if (!CallStateGuard.canStartCall(false)) {
                    return;
                }
                if (TelConfigManager.getInstance().getTelMyResInfo() != null) {

                    if (!TelConfigManager.getInstance().hasNowRunning()) {
                        onRecreateNow(position);
                    } else {
                        ToastUtil.showToast(TelNowsInGroupActivity.this, "已有电话会议进行中，请稍后再尝试");
                    }
                }

            }
        });
        // The adapter is given dataSet itself, so refresh only changes that list and calls
        // notifyDataSetChanged.
        adapter = new BaseListAdapter<TelGetNowItemResInfo>(this, dataSet, this);
        nowsList.setAdapter(adapter);

    }

    /**
     * Checks the network with a message, logs the event and shows a progress dialog;
     * afterRecreateRes dismisses it when the reply comes back.
     */
    private void onRecreateNow(final int index) {
        if (NetworkUtils2.checkNetworkWithMessage(this, R.string.network_is_not_available)) {
            trackEvent("Telecon_GroupHistory_Mobile_aos", null);
            ProgressDialogs.show(this, null, true);
            doRecreateNow(index);
        }
    }

    private void doRecreateNow(int index) {
        ProgressDialogs.show(this, null, true);
        // The click position is one higher than the row's index in dataSet, so position 1 maps to
        // dataSet[0].
        TelGetNowItemResInfo now = dataSet.get(index - 1);
        FNHttpClient.telRecreateNow(now);
    }

    private void initView() {
        initActionBar();
        nonHint = findViewById(R.id.tel_msg_hint);
        initList();
    }

    private void initActionBar() {
        Toolbar bar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(bar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
    }

    /**
     * clear comes from the reply being shown (a first page replaces the list); telEndClear is used
     * once: the first reply after it is set replaces the list too.
     */
    private void refresh(List<TelGetNowItemResInfo> data) {
        if (clear || telEndClear) {
            clear = false;
            telEndClear = false;
            dataSet.clear();
        }
        if (data != null && data.size() > 0) {
            dataSet.addAll(data);
        }
        adapter.notifyDataSetChanged();
        // The "no records" hint shows only when the list is empty after merging, so a failed or
        // empty next page never hides rows already shown.
        if (dataSet.size() == 0) {
            nonHint.setVisibility(View.VISIBLE);
        } else {
            nonHint.setVisibility(View.GONE);
        }
        // more comes from the reply just handled. Paging is DISABLED when no more pages remain,
        // and turned back on when a later reply reports more.
        if (more == 0) {
            nowsList.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            nowsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inForeground is true only between onResume and onStop. telNowStart shows the floating
        // view only then.
        inForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        inForeground = false;
    }

    private void handleGetNowListRemote(Remote remote) {
        // The pull spinner is stopped before the result is checked, so it ends on both success and
        // failure.
        nowsList.onRefreshComplete();
        FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
        if (trans.isSuccess()) {
            TelGetNowListResInfo res = (TelGetNowListResInfo) trans.getResData();
            List<TelGetNowItemResInfo> data = res.getList();
            // more is read by refresh to turn paging off or back on.
            more = res.getHasMore();
            // A reply to a first-page request (time 0) replaces the rows; a next-page reply appends.
            clear = ((TelGetNowListReqInfo) trans.getReqData()).getLastCreateTime() == 0;
            refresh(data);
        } else {
            // On failure the rows shown stay in place.
            // The server's own message is preferred. The generic hint is used only when it is
            // empty.
            if (!TextUtils.isEmpty(trans.getResMsg())) {
                ToastUtil.showToast(this, trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(this, trans);
            }

        }
    }

    @Override
    protected void afterServiceConnection() {
        // Runs once the floating service is bound, and shows the floating view for the conference
        // id held in the user's config, when that config has arrived.
        if (mFloatViewService != null) {
            if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
                mFloatViewService.showFloat(TelConfigManager.getInstance().getTelMyResInfo().getNowId());
            }
        }

    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Each action code is routed to the handler that reads its reply object. Codes that are
        // not listed are ignored.
        switch (remote.action) {
            case 2091:
                handleGetNowListRemote(remote);
                break;
            case 2090:
                myConfig(remote);
                break;
            case 7026:
                telNowStart(remote);
                break;
            case 7025:
                telNowEnd(remote);
                break;
            case 2093:
                afterRecreateRes(remote);
                break;
            case 3023:
                // The conference is marked ended and the service reference is dropped, so a later
                // start goes through startAndBindFloatService again.
                TelConfigManager.getInstance().setTelEnd();
                mFloatViewService = null;
                break;
        }
    }

    private void afterRecreateRes(Remote remote) {
        // The progress dialog from onRecreateNow is dismissed first, so it closes whether the
        // recreate succeeded or failed.
        ProgressDialogs.dismiss();
        TelRecreateNowTrans trans = (TelRecreateNowTrans) remote.getObject();
        if (trans.isSuccess()) {
            TelCreateNowResInfo res = (TelCreateNowResInfo) trans.getResData();
            // On success the create screen opens with no contact list, carrying the server's reply
            // instead.
            TelCreateNowActivity.start(this, null, gId, gname, res, 3);
        } else {
            if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
                TelNowDialogHelp.createError(this, trans, TelConfigManager.getInstance().getTelMyResInfo().getRemainingMinutesUrl());
            }

        }

    }

    private void myConfig(Remote remote) {
        // The reply is stored in TelConfigManager before it is read back, so hasNowRunning and
        // getTelMyResInfo reflect it.
        TelConfigManager.getInstance().receiveMyConfig(remote);
        //获取config完成
        if (TelConfigManager.getInstance().hasNowRunning()) {
            if (mFloatViewService != null) {
                if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
                    mFloatViewService.showFloat(TelConfigManager.getInstance().getTelMyResInfo().getNowId());
                }

            } else {
                // Without a bound service, it is started and bound here; afterServiceConnection
                // then shows the floating view.
                startAndBindFloatService();
            }
        }

    }

    private void telNowEnd(Remote remote) {
        // Until the config has arrived, an end notice only asks for the config again, and the list
        // is not reloaded.
        if (TelConfigManager.getInstance().getTelMyResInfo() == null) {
            TelConfigManager.getInstance().reqMyConfig();
        } else {
            NimTrans tran = (NimTrans) remote.getObject();
            NowTelStartOrEndMsg msg = (NowTelStartOrEndMsg) tran.getResData();
            // Only when the ended conference is the user's own is it marked ended and the floating
            // view stopped.
            if (msg.getData().getNowId() == TelConfigManager.getInstance().getTelMyResInfo().getNowId()) {
                TelConfigManager.getInstance().setTelEnd();
                stopFloatService();
            }
            // The first-page reload that follows replaces the rows, so the ended conference's
            // entry is refreshed.
            telEndClear = true;
            getNowList(0);
        }

    }

    private void telNowStart(Remote remote) {
        if (TelConfigManager.getInstance().getTelMyResInfo() == null) {
            TelConfigManager.getInstance().reqMyConfig();
        } else {
            NimTrans tran = (NimTrans) remote.getObject();
            NowTelStateChangeMsg msg = (NowTelStateChangeMsg) tran.getResData();
            // The new conference id is written into the user's config, so onCreateClick then sees
            // a non-zero id and refuses to start another.
            TelConfigManager.getInstance().getTelMyResInfo().setNowId(msg.getData().getNowId());
            // The floating view is shown only while the screen is in the foreground; otherwise
            // only the id is stored.
            if (inForeground) {
                if (mFloatViewService != null) {
                    mFloatViewService.showFloat(msg.getData().getNowId());
                } else {
                    startAndBindFloatService();
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tel_create_now:
                onCreateClick();
                break;

        }

    }

    private void onCreateClick() {
        if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
            // A nowId of 0 is taken to mean no conference is running, so the contact picker opens;
            // any other id shows the busy toast.
            if (TelConfigManager.getInstance().getTelMyResInfo().getNowId() == 0) {
                selectContact();
            } else {
                ToastUtil.showToast(this, "已有电话会议进行中，请稍后再尝试");
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_CONTACT_REQ:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked contacts are read from SelectorResultCache rather than from the
                    // returned Intent. A null list is ignored, so nothing is created.
                    ArrayList<TelContact> contacts = (ArrayList<TelContact>) SelectorResultCache.getIntent().getSerializableExtra("TelContacts");

                    if (contacts != null) {
                        startCreateNow(contacts);
                    }
                }
                break;

        }

    }

    public void startCreateNow(ArrayList<TelContact> contacts) {
        if (TelConfigManager.getInstance().getTelMyResInfo() != null) {
            TelCreateNowActivity.start(this, contacts, gId, gname, null, 3);
        }

    }


    private void selectContact() {
        // The picker is bound to this group and allows between 2 and 199 members, filtered and
        // handled as phone members.
        String teamId = "" + gId;
        SelectorOptions options = new SelectorOptions();
        options.multiSelect = true;
        options.title = String.format("请选择%d-%d人", 2, 199);
        options.showFooter = true;
        options.showHeader = true;
        options.minCount = 2;
        options.maxCount = 199;
        options.emptyHint = "没有可选的电话号码";
        options.exceedHint = getResources().getString(R.string.tel_now_max, 199);
        options.minCountTip = getResources().getString(R.string.tel_now_min, 2);
        options.contactType = 196611;
        options.teamId = teamId;
        options.tertiaryFilter = new PhoneMemberFilter();
        options.resultHandler = new PhoneMemberTelHandler();
        ContactSelectActivity.startForResult(this, options, SELECT_CONTACT_REQ);
    }


    private void loadMoreData(TelGetNowItemResInfo info) {
        // A null row means there is nothing to page from, so no request is sent.
        if (info == null) {
            return;
        }

        getNowList(info.getLastCreateTime());

    }

    /**
     * Every row uses one holder type, and every row can be clicked.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return TelNowInGroupHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

}
