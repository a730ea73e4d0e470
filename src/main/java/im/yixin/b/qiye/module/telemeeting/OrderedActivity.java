/*
 * Lists the user's booked teleconferences and links to booking, history, help and
 * remaining-minutes pages. Every onStart requests both the conference configuration and the
 * conference list. Responses arrive through onReceiveRemote: what 2000 with action 2055 refreshes
 * the list, and action 2053 stores the configuration and shows or hides the history link. Remotes
 * with what 7000 and action 7010 or 7014 reload both. The book, help and remaining-time actions do
 * nothing until the configuration has arrived.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.telemeeting.adapter.OrderedTelConAdapter;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.res.TelConListResInfo;
import im.yixin.b.qiye.network.http.res.TelConfigResInfo;
import im.yixin.b.qiye.network.http.trans.TelConListTrans;
import im.yixin.b.qiye.network.http.trans.TelConfigTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议列表Activity
 */
public class OrderedActivity extends TActionBarActivity implements View.OnClickListener {

    private View createView;
    private View newLayer;
    /**
     * Shared with the adapter; refresh replaces its contents in place rather than swapping the
     * reference.
     */
    private List<TelBookConferenceResInfo> telConferences;

    private OrderedTelConAdapter orderedTelConAdapter;
    /**
     * Latest configuration; stays null until a successful 2053 response, which onClick checks
     * before using it.
     */
    private TelConfigResInfo resInfo;

    private TextView mHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tele_booked_meeting);

        trackEvent(AnalyticsEvents.EventName.EnterConference, null);

        initData();
        initView();

        // Shown once in onCreate and dismissed when the first list response arrives in
        // handlConListRemote.
        ProgressDialogs.show(this,"正在加载", true);
    }

    @Override
    protected void onStart() {
        // Reloads on every start, so returning from booking or details shows current data.
        super.onStart();
        getTelConList();
    }

    private void initData() {
        telConferences = new ArrayList<>();
    }

    private void getTelConList() {
        String userId = UserSession.getAccount();
        FNHttpClient.telCongif(userId);
        FNHttpClient.telConferenceList();
    }

    private void initConferences(){
        ListView conferenceList = (ListView) findViewById(R.id.tel_booked_meeting);
        orderedTelConAdapter = new OrderedTelConAdapter(telConferences, this,OrderedTelConAdapter.NATURE_TYPE);
        conferenceList.setAdapter(orderedTelConAdapter);
        conferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the history screen, the row position indexes telConferences directly.
                TelDetailActivity.start(OrderedActivity.this,telConferences.get(position));
            }
        });
    }

    private void initView(){
        initActionBar();
        initConferences();
        initNewLayer();
        initAd();

        mHistory = (TextView) findViewById(R.id.tel_open_history);
        mHistory.setOnClickListener(this);
    }

    private void initAd() {

    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
        findViewById(R.id.tel_order).setOnClickListener(this);
        findViewById(R.id.tel_remaining_time).setOnClickListener(this);
        findViewById(R.id.tel_help).setOnClickListener(this);
    }

    private void initNewLayer() {
        newLayer = findViewById(R.id.tel_new_layer);
        createView = findView(R.id.tel_new_conference);
        createView.setOnClickListener(this);
    }

    /**
     * A null list keeps the current items; an empty result shows the new-conference layer instead
     * of the list.
     */
    private void refresh(List<TelBookConferenceResInfo> list) {
        if(list != null) {
            telConferences.clear();
            telConferences.addAll(list);
        }
        orderedTelConAdapter.notifyDataSetChanged();
        if(telConferences.size() > 0) {
            newLayer.setVisibility(View.GONE);
        }else {
            newLayer.setVisibility(View.VISIBLE);
        }
    }

    private void handlConListRemote(Remote r) {
        // Dismissed before the null check so the dialog closes even when no remote is passed.
        ProgressDialogs.dismiss();
        if(r == null) return;
        TelConListTrans trans = (TelConListTrans) r.getObject();
        if(trans.isSuccess()) {
            TelConListResInfo info = (TelConListResInfo) trans.getResData();
            List<TelBookConferenceResInfo> list = info.getConferences();
            refresh(list);
        }else {
            HttpResHintUtils.showHint(this,trans);
        }
    }

    private void handleConfigRemote(Remote r) {
        if(r == null) return;
        TelConfigTrans trans = (TelConfigTrans) r.getObject();
        if(trans.isSuccess()) {
            resInfo = (TelConfigResInfo) trans.getResData();
            int hasHistory = resInfo.getHasHistory();
            // Only a value of 1 shows the history link; any other value hides it.
            if(hasHistory == 1) {
                mHistory.setVisibility(View.VISIBLE);
            }else {
                mHistory.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if(remote.what == 2000) {
            switch (remote.action) {
                case 2055:
                    handlConListRemote(remote);
                    break;
                case 2053:
                    handleConfigRemote(remote);
                    break;
            }
        } else if (remote.what == 7000) {
            remote.getObject();
            switch (remote.action) {
                case 7010:
                    hasStart();
                    break;
                case 7014:
                    hasFinished();
                    break;
            }
        }
    }

    private void hasFinished() {
        getTelConList();
    }

    private void hasStart() {
        getTelConList();
    }

    private void callerChange(TelBookConferenceResInfo changedItem) {
        if(changedItem == null) return;
        for(TelBookConferenceResInfo temp:telConferences) {
            if(temp.getId() == changedItem.getId()) {
                temp.setDuration(changedItem.getDuration());
                temp.setOnlineNum(changedItem.getOnlineNum());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_order:
            // The toolbar order button and the empty-state create view open the same booking
            // screen.
            case R.id.tel_new_conference:
                if(resInfo != null) {
                    TelOrderActivity.start(this,resInfo.getFreeEndTime(),resInfo.getRemainingMinutesUrl());
                }
                break;
            case R.id.tel_open_history:
                HistoryActivity.start(this);
                break;
            case R.id.tel_help:
                if(resInfo != null) {
                    WebViewActivity.startExcept(this,resInfo.getHelpPage());
                }
                break;
            case R.id.tel_remaining_time:
                if(resInfo != null) {
                    WebViewActivity.startApp(this,resInfo.getRemainingMinutesUrl());
                }
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context,OrderedActivity.class);
        context.startActivity(intent);
    }
}
