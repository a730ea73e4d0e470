/*
 * Shows the paged history of booked teleconferences in a list that loads more when pulled from its
 * end. onCreate requests the first page with end time 0 and a page size of 20. Results arrive
 * through onReceiveRemote with what 2000 and action 2057; the handler appends the page and stores
 * the server's more flag. Each later page is requested with the end time of the last loaded item.
 * Paging is switched off when more is 0, when the list is empty, or when a request fails.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.adapter.OrderedTelConAdapter;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.res.TelHistoryResInfo;
import im.yixin.b.qiye.network.http.trans.TelHistoryTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录Activity
 */
public class HistoryActivity extends TActionBarActivity implements View.OnClickListener {

    private TextView mTitle;
    private PullToRefreshListView conferenceList;
    private OrderedTelConAdapter adapter;
    private TextView mHistoryHint;
    /**
     * Shared with the adapter, so it is only appended to in place and never reassigned after
     * initData.
     */
    private List<TelBookConferenceResInfo> telConferences;
    private static final int requestSize = 20;
    /**
     * Server flag from the latest page; 0 disables further loading in refresh.
     */
    private int more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_history);
        // initData must run before initView because the adapter is built around this same list.
        initData();
        initView();
        getHistoryList(0,requestSize); //请求历史纪录
    }

    private void initData() {
        telConferences = new ArrayList<>();
    }

    private void getHistoryList(long lastEndtime,int pageSize) {
        FNHttpClient.telConHistoryList(lastEndtime,pageSize);
    }

    private void initConferences(){
        conferenceList = (PullToRefreshListView) findViewById(R.id.tel_meetings);
        conferenceList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        conferenceList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded there is no end time to page from, so the pull indicator is
                // stopped at once.
                if (telConferences.isEmpty()) {
                    conferenceList.onRefreshComplete();
                    return;
                }
                TelBookConferenceResInfo lastData = telConferences.get(telConferences.size() - 1);
                loadMoreData(lastData);
            }
        });
        adapter = new OrderedTelConAdapter(telConferences, this,OrderedTelConAdapter.CALENDAR_TYPE);
        conferenceList.setAdapter(adapter);
        conferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the clicked row to the item at position minus one in telConferences.
                TelDetailActivity.start(HistoryActivity.this,telConferences.get(position-1));
            }
        });
    }

    private void initView(){
        initActionBar();
        initConferences();
        mHistoryHint = (TextView) findViewById(R.id.tel_msg_hint);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
    }


    /**
     * Appends the page, then shows the list if it holds anything or the empty hint if not, so an
     * empty first page leaves the hint visible.
     */
    private void refresh(List<TelBookConferenceResInfo> listInfo) {
        if(listInfo != null && listInfo.size() > 0) {
            telConferences.addAll(listInfo);
        }
        if(telConferences.size() > 0) {
            adapter.notifyDataSetChanged();
        }else {
            setHintText("暂无预约历史");
        }
        if(more==0) conferenceList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void handHistoryRemote(Remote r) {
        // Stops the pull indicator first so it ends on both success and failure.
        conferenceList.onRefreshComplete();
        TelHistoryTrans trans = (TelHistoryTrans) r.getObject();
        if(trans.isSuccess()) {
            TelHistoryResInfo info = (TelHistoryResInfo) trans.getResData();
            List<TelBookConferenceResInfo> listInfo = info.getList();
            more = info.getMore();
            refresh(listInfo);
        }else {
            setHintText("请求失败");
        }
    }

    /**
     * Any hint also disables pulling, so no further pages are requested after a failure or an
     * empty result.
     */
    private void setHintText(String hint) {
        if(!TextUtils.isEmpty(hint)) {
            conferenceList.setMode(PullToRefreshBase.Mode.DISABLED);
            mHistoryHint.setVisibility(View.VISIBLE);
            mHistoryHint.setText(hint);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if(remote.what == 2000) {
            switch (remote.action) {
                case 2057:
                    handHistoryRemote(remote);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void loadMoreData(TelBookConferenceResInfo lastData) {
        getHistoryList(lastData.getEndTime(),requestSize);
    }




    public static void start(Context context) {
        Intent intent = new Intent(context,HistoryActivity.class);
        context.startActivity(intent);
    }
}
