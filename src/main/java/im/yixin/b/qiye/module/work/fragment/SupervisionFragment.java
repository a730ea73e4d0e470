/*
 * Shows the supervision entries and a secondary supervision link inside a host screen. It requests
 * data through FNHttpClient and receives both fetch results and work-flow count changes through
 * onReceiveRemote: update replaces the item list and records the time of success in FNPreferences,
 * updateCount adjusts unread counts on the stored list, and fetchSupervision uses that stored time
 * to limit non-forced requests to one per hour. Views are looked up in onActivityCreated before
 * the first fetch; an online-status observer registered there forces refetches until onDestroy
 * removes it.
 */
package im.yixin.b.qiye.module.work.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.model.SubSupervision;
import im.yixin.b.qiye.module.work.model.SupervisionCountItem;
import im.yixin.b.qiye.module.work.model.SupervisionItem;
import im.yixin.b.qiye.module.work.widget.SupervisionItemContainerView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.FetchSupervisionResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.fnpush.msg.WorkFlowStatusChangeMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 【督督】和督督直通车
 */
public class SupervisionFragment extends TFragment {
    private SupervisionItemContainerView supervisionContainer;
    private View seprator;
    private TextView btnSubSupervision;
    /**
     * Set after the first successful fetch; from then on a failed fetch leaves the existing
     * content visible instead of hiding the view.
     */
    private boolean fetchedOnce;
    /**
     * Items from the last successful fetch; null until then, which makes updateCount a no-op.
     */
    private List<SupervisionItem> mSupervisionItems;
    private Observer<StatusCode> userStatusObserver;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_supervision, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews runs before initViews because the fetch started there delivers a result that
        // update writes into these views.
        findViews();
        initViews();
    }

    private void initViews() {
        userStatusObserver = new Observer<StatusCode>() { // status通知观察者
            @Override
            public void onEvent(StatusCode code) {
                // Forces a fetch on every status code whose wontAutoLogin() is false; codes for
                // which it is true are skipped.
                if (!code.wontAutoLogin()) {
                    fetchSupervision(true);
                }
            }
        };
        // Passing true registers the observer; onDestroy passes false with the same instance to
        // remove it.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
        fetchSupervision(true);
    }

    /**
     * 拉取督督数据
     */
    public void fetchSupervision(boolean force) {
        // force always requests; otherwise a request goes out only when more than 3,600,000 ms
        // have passed since the stored time tag. A tag 30 minutes old is skipped and one 61
        // minutes old fetches; with no tag the default 0 makes the gap exceed an hour, so the
        // first call fetches.
        if (force) {
            FNHttpClient.fetchSupervision();
        } else {
            long last = FNPreferences.FETCH_SUPERVISION_TIMETAG.getLong(0L);
            long now = System.currentTimeMillis();
            if (now - last > 3600L * 1000L) {//1小时
                FNHttpClient.fetchSupervision();
            }
        }

    }

    private void findViews() {
        supervisionContainer = (SupervisionItemContainerView) getView().findViewById(R.id.supervision_container);
        seprator = getView().findViewById(R.id.seprator);
        btnSubSupervision = (TextView) getView().findViewById(R.id.btn_sub_supervision);
    }

    @Override
    public void onDestroy() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, false);
        super.onDestroy();
    }

    @Override
    public void onReceiveRemote(Remote r) {
        switch (r.action) {
            case 2147://拉取督督结果
                update(r);
                break;
            case 7037://工作流数量改变通知
                updateCount(r);
                break;
        }
    }

    /**
     * 增加督督条目的未处理数量
     */
    private void updateCount(Remote r) {
        // Each change entry's num is a delta added to the matching item's unread count and clamped
        // at 0: unread 0 with num -1 gives -1, stored as 0. Only the first item with a matching id
        // is updated per entry, and the container is told the new count.
        WorkFlowStatusChangeMsg workFlowStatusChangeMsg = (WorkFlowStatusChangeMsg) ((NimTrans) r.getObject()).getResData();
        if (workFlowStatusChangeMsg.getChange() != null && mSupervisionItems != null) {
            List<SupervisionCountItem> countList = workFlowStatusChangeMsg.getChange();
            for (SupervisionCountItem supervisionCountItem : countList) {
                for (SupervisionItem item : mSupervisionItems) {
                    if (supervisionCountItem.getId() == item.getId()) {
                        int currentCount = item.getUnread() + supervisionCountItem.getNum();
                        if (currentCount < 0) { //如果遇到-1但是数量不够减去的情况，显示0
                            currentCount = 0;
                        }
                        item.setUnread(currentCount);

                        supervisionContainer.updateUnread(item.getId(), item.getUnread());
                        break;
                    }
                }

            }

        }
    }

    private void update(Remote r) {
        final FNHttpsTrans trans = (FNHttpsTrans) r.getObject();
        if (trans.isSuccess()) {
            long now = System.currentTimeMillis();
            // The time tag is stored only on success, so failed fetches do not hold back the next
            // non-forced fetch.
            FNPreferences.FETCH_SUPERVISION_TIMETAG.put(now);//将更新的时间标记存入sp
            fetchedOnce = true;
            FetchSupervisionResInfo info = (FetchSupervisionResInfo) trans.getResData();
            final SubSupervision subSupervision = info.getSubSupervision();
            btnSubSupervision.setText(subSupervision.getName());
            // The listener captures this response's SubSupervision, so each successful update
            // replaces the link that a tap opens.
            btnSubSupervision.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WebViewActivity.start(v.getContext(), subSupervision.getLink());

                }
            });
            // The separator and the button are shown or hidden together, following hasPermission.
            if (subSupervision.hasPermission()) {
                seprator.setVisibility(View.VISIBLE);
                btnSubSupervision.setVisibility(View.VISIBLE);
            } else {
                seprator.setVisibility(View.GONE);
                btnSubSupervision.setVisibility(View.GONE);
            }

            List<SupervisionItem> supervisionItems = info.getSupervisionItems();
            List<SupervisionCountItem> countItems = info.getCount();
            // Merges counts into items by id: unlike updateCount this sets an absolute number and
            // checks every item, and items with no count keep the unread value they arrived with.
            if (countItems != null) {
                for (SupervisionCountItem countItem : countItems) {
                    for (SupervisionItem item : supervisionItems) {
                        if (item.getId() == countItem.getId()) {
                            item.setUnread(countItem.getNum());
                        }
                    }
                }
            }


            supervisionContainer.update(supervisionItems);
            // Stored after the container is updated; updateCount later changes these same item
            // objects.
            mSupervisionItems = supervisionItems;

        } else if (!fetchedOnce) {
            // A failure hides the whole view only when no fetch has succeeded yet.
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public int getContainerId() {
        return R.id.container_supervision;
    }

}
