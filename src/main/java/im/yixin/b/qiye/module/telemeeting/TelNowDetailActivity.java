/*
 * Shows the details of a running phone meeting: its theme, member count and a paged list of calls.
 * onCreate reads the list item passed by start, builds the views and requests the first page with
 * begin 0 and the item's last call id as cursor. The response arrives in onReceiveRemote and
 * handInfoRemote, which append the calls to telCalls and update the member count. Pulling from the
 * list end requests the next page, keyed by the last loaded call, and the pull is disabled once
 * the server reports no more calls.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.adapter.TelCallViewHolder;
import im.yixin.b.qiye.module.telemeeting.telbean.TelCall;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowInfoResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.trans.tel.TelGetNowInfoTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TelNowDetailActivity extends TActionBarActivity
        implements View.OnClickListener, ViewTypeProvider {

    public static final String ARG_NOW_LIST_ITEM = "arg_now_list_item";

    private TextView tvNumber;
    private PullToRefreshListView callsList;
    private BaseListAdapter<TelCall> adapter;

    private TelGetNowItemResInfo nowItemResInfo;

    private TelGetNowInfoResInfo nowInfoResInfo;

    private List<TelCall> telCalls;
    /**
     * The moreCallList value of the latest successful response. 0 means no further pages.
     */
    private int more;

    public static void start(Context context, TelGetNowItemResInfo nowItemResInfo) {
        Intent intent = new Intent(context, TelNowDetailActivity.class);
        intent.putExtra(ARG_NOW_LIST_ITEM, nowItemResInfo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_now_detail);
        initData();
        initView();
        getCallList(nowItemResInfo.getNowId(),0,nowItemResInfo.getLastCallId());
    }



    private void initData() {
        nowItemResInfo = (TelGetNowItemResInfo) getIntent().getSerializableExtra(ARG_NOW_LIST_ITEM);
        telCalls = new ArrayList<TelCall>();
    }

    /**
     * This only sends the request. The result comes back asynchronously through onReceiveRemote,
     * so nothing is returned here.
     */
    private void getCallList(long nowId,long begin,long cursor){
        FNHttpClient.telNowInfo(nowId,begin,cursor);
    }

    private void initList(){
        callsList = (PullToRefreshListView) findViewById(R.id.tel_now_calls);
        callsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        callsList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // With no calls loaded there is no cursor to page from, so the pull simply
                        // ends.
                        if (telCalls.size() == 0) {
                            callsList.onRefreshComplete();
                            return;
                        }
                        TelCall last = telCalls.get(telCalls.size() - 1);
                        loadMoreData(last);
                    }
                });
        // The adapter wraps the same telCalls list that refresh appends to, so
        // notifyDataSetChanged is enough to show new pages.
        adapter = new BaseListAdapter<TelCall>(this,telCalls,this);
        callsList.setAdapter(adapter);
    }

    private void initView() {

        initActionBar();

        TextView theme = (TextView) findViewById(R.id.tel_now_theme);
        theme.setText(nowItemResInfo.getTheme());

        tvNumber = (TextView) findViewById(R.id.tel_now_contact);
        // This first count comes from the list item. handInfoRemote replaces it with the size of
        // the loaded member list.
        tvNumber.setText(nowItemResInfo.getMembers() + getResources().getString(R.string.person));
        tvNumber.setOnClickListener(this);

        initList();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }

    }

    /**
     * Appends the page, ignoring null or empty ones, and always notifies the adapter. When more is
     * 0 the pull mode becomes DISABLED, so no further page requests are made.
     */
    private void refresh(List<TelCall> list){
        if (list != null && list.size() > 0){
            telCalls.addAll(list);
        }
        adapter.notifyDataSetChanged();
        if (more == 0){
            callsList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void handInfoRemote(Remote remote){
        // The refresh indicator is stopped before the success check so that a failed page also
        // ends the pull.
        callsList.onRefreshComplete();
        TelGetNowInfoTrans trans = (TelGetNowInfoTrans) remote.getObject();
        if (trans.isSuccess()){
            nowInfoResInfo = (TelGetNowInfoResInfo) trans.getResData();
            List<TelCall> callList = nowInfoResInfo.getCallList();
            more = nowInfoResInfo.getMoreCallList();
            tvNumber.setText(nowInfoResInfo.getMemberList().size() + getResources().getString(R.string.person));
            refresh(callList);
        } else {
            // The server message is preferred, and the generic hint for the transaction is used
            // only when that message is empty.
            if (!TextUtils.isEmpty(trans.getResMsg())) {
                ToastUtil.showToast(this, trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(this, trans);
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {
        // Only what 2000 with action 2094 is handled. Every other remote is ignored.
        if (r.what != 2000) return;
        // meeting detail response
        if (r.action == 2094) {
            handInfoRemote(r);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tel_now_contact:
                // Taps are ignored until the first detail response succeeds, since the member list
                // comes from it.
                if (nowInfoResInfo == null) {
                    return;
                }
                // The member list is passed as a raw ArrayList cast, so it must be an ArrayList at
                // runtime.
                TelContactListActivity.start(this, (ArrayList) nowInfoResInfo.getMemberList());
                break;
        }

    }

    private void loadMoreData(TelCall last) {
        // The next page is keyed by the last loaded call: its start time becomes begin and its id
        // becomes the cursor.
        long startTime = last.getStartTime();
        getCallList(nowItemResInfo.getNowId(), startTime, last.getId());
    }

    @Override
    public int getViewTypeCount() {
        // All rows use the single TelCallViewHolder type, and enabled returning false makes no row
        // clickable.
        return 1;
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int i) {
        return TelCallViewHolder.class;
    }

    @Override
    public boolean enabled(int i) {
        return false;
    }
}
