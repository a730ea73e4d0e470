/*
 * Lists the user's booked phone conferences and switches between three views: a first-use
 * greeting, an empty hint with a history entry, and the list. onStart and onCurrent set
 * clearDataset and call doRequestList, which allows only one outstanding request through
 * isRequsting. The action-2055 response returns through onReceiveRemote to handleRemote, which
 * clears that flag and passes the parsed list to refresh. requestList, parseRespond, getLastTime,
 * hasMore, getAdapter and decorView are protected so they can be overridden; here they fetch the
 * whole list in one request, so pull-to-load is disabled after the first response. Conference
 * start and end pushes reload the list from scratch.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.fragment.TabFragment;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.HistoryActivity;
import im.yixin.b.qiye.module.telemeeting.TelDetailActivity;
import im.yixin.b.qiye.module.telemeeting.TelOrderActivity;
import im.yixin.b.qiye.module.telemeeting.adapter.TelOrderedConAdapter;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.res.TelConListResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelMyResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话会议预约的fragment
 */
public class TelAppointmentFragment extends TabFragment implements View.OnClickListener {

    /**
     * firstLayer布局,出现的样式图
     */
    protected View tel_first_layer;
    /**
     * firstLayer中的第一个icon
     */
    protected ImageView tel_first_icon;
    /**
     * 当为空的时候,显示的布局图
     */
    protected View tel_empty_hint;
    /**
     * 当为空的时候,显示的头
     */
    protected TextView tel_now_greet;
    /**
     * 当为空的时候,显示的尾巴
     */
    protected TextView tel_now_greet_content;
    /**
     * 创建会议的按钮
     */
    protected TextView tel_create;
    /**
     * 非空的时候,显示
     */
    protected TextView tel_list_hint;
    /**
     * Opens HistoryActivity; showUi hides it until either TelConfigManager or hasHistory reports
     * past conferences.
     */
    protected TextView tel_history;

    /**
     * 会议列表
     */
    protected PullToRefreshListView tel_now_list;

    /**
     * The adapter is given this same list, so it must be changed in place and never reassigned.
     * That is also why initData creates it before calling getAdapter.
     */
    protected List<TelBookConferenceResInfo> dataset;

    protected BaseAdapter adapter;

    /**
     * Set in doRequestList and cleared only in handleRemote, so requests made in between are
     * dropped.
     */
    protected boolean isRequsting;

    //清除数据集,用于重新加载
    protected boolean clearDataset;

    /**
     * Passed through as the page size, though requestList here ignores it.
     */
    protected final static int requestSize = 20;

    /**
     * Set when an end push arrives and never cleared; it is combined with
     * TelConfigManager.hasHistory to decide whether the history entry is shown.
     */
    private boolean hasHistory;//记录是否有历史记录

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tel_immediate_meeting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first, because init attaches the adapter it creates to the list view.
        initData();
        init();
    }

    /**
     * 初始化相关数据
     */
    protected void initData() {
        dataset = new ArrayList<>();
        adapter = getAdapter();
    }


    /**
     * 初始化界面
     */
    protected void init() {
        tel_first_layer = findView(R.id.tel_first_layer);
        tel_first_icon = (ImageView) findView(R.id.tel_first_icon);

        tel_empty_hint = findView(R.id.tel_empty_hint);
        tel_now_greet = (TextView) findView(R.id.tel_now_greet);
        tel_now_greet_content = (TextView) findView(R.id.tel_now_greet_content);

        tel_create = (TextView) findView(R.id.tel_create);

        tel_list_hint = (TextView) findView(R.id.tel_list_hint);
        tel_history = (TextView) findView(R.id.tel_history);

        tel_now_list = (PullToRefreshListView) findView(R.id.tel_now_list);

        // Pulling at the bottom requests more using getLastTime; handleRemote switches this mode
        // to DISABLED when hasMore returns 0.
        tel_now_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        tel_now_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                long lastTime = getLastTime();
                doRequestList(lastTime, requestSize);
            }
        });
        ListView refreshableView = tel_now_list.getRefreshableView();
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTelItemClick(position);
            }
        });
        refreshableView.setAdapter(adapter);

        tel_create.setOnClickListener(this);
        tel_history.setOnClickListener(this);

        decorView();
    }

    @Override
    public void onCurrent() {
        // isVisible is false before the view is attached, so calls made that early send no
        // request; onStart repeats the call once the fragment is shown.
        if (isVisible()) {
            clearDataset = true;
            doRequestList(0, requestSize);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onCurrent();
    }

    protected void doRequestList(long lastTime, int size) {
        // Drops the call while a response is outstanding; the pull spinner is stopped only when
        // that response is handled.
        if (isRequsting) {
            return;
        }

        isRequsting = true;

        requestList(lastTime, size);
    }

    /**
     * 去请求网络
     *
     * @param lastTime
     * @param size
     */
    protected void requestList(long lastTime, int size) {
        // Fetches the whole conference list, ignoring lastTime and size.
        FNHttpClient.telConferenceList();
    }

    /**
     * 解析返回的数据
     *
     * @return
     */
    protected List<TelBookConferenceResInfo> parseRespond(FNHttpsTrans trans) {
        TelConListResInfo data = (TelConListResInfo) trans.getResData();

        // The response is cast to TelConListResInfo, and its conference list may be null; refresh
        // treats null like an empty list.
        return data.getConferences();
    }


    /**
     * 获取最后的时间..用于分页请求
     *
     * @return
     */
    protected long getLastTime() {
        // Returning 0 means there is no paging cursor here.
        return 0;
    }

    /**
     * 列表的adapter
     *
     * @return
     */
    protected BaseAdapter getAdapter() {
        return new TelOrderedConAdapter(dataset, getActivity(), TelOrderedConAdapter.NATURE_TYPE);
    }

    /**
     * tel_now_list item点击事件
     *
     * @param position 即将打开的会议室的在dataset中的position
     */
    protected void onTelItemClick(int position) {
        //其实position-1,dataset才是真正的position
        TelDetailActivity.start(getContext(), dataset.get(position - 1));
    }

    /**
     * 该页面按照TelAppointmentFragment的样子初始化
     */
    protected void decorView() {
        // Applies the booking wording and shows the history entry; this runs at the end of init,
        // before any data arrives.
        tel_list_hint.setText(R.string.tel_book_hint);
        tel_history.setVisibility(View.VISIBLE);
        tel_create.setText(R.string.tel_book_conference);
    }

    /**
     * 设置空数据的UI
     */
    protected void setEmptyUI() {
        // With no history from either source, the first-use layer greets the user by contact name.
        // Otherwise the empty hint appears with the history entry.
        if (!TelConfigManager.getInstance().hasHistory() && !hasHistory) {
            showUi(false, true, false);
            tel_first_icon.setImageResource(R.drawable.tel_pic_appointment);
            String account = UserSession.getAccount();
            String name = ContactsDataCache.getInstance().getContactName(account);
            tel_now_greet.setText(getResources().getString(R.string.tel_now_greet, name));
            tel_now_greet_content.setText(R.string.tel_appoint_non_hint);
        } else {
            showUi(true, false, true);
        }
    }

    /**
     * 是否还有更多
     *
     * @param trans
     * @return
     */
    protected int hasMore(FNHttpsTrans trans) {
        // Returning 0 means nothing more to load, so handleRemote disables pulling after every
        // successful response.
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_create:
                // Booking opens TelOrderActivity only when a cached TelMyResInfo exists; without
                // one the tap does nothing.
                TelMyResInfo telMyInfo = TelConfigManager.getInstance().getTelMyResInfo();
                if (telMyInfo != null) {
                    TelOrderActivity.start(getActivity(), 0, telMyInfo.getRemainingMinutesUrl());
                }
                break;
            case R.id.tel_history:
                HistoryActivity.start(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Dispatches on action alone, without checking remote.what.
        switch (remote.action) {
            case 2055:
                //会议列表请求返回
                handleRemote(remote);
                break;
            case 7010:
                //会议开始通知,需要重新刷新一遍数据
                onCurrent();
                break;
            case 7014:
                //会议结束通知
                hasHistory = true;
                onCurrent();
                break;
        }
    }

    protected void handleRemote(Remote remote) {
        // The flag is reset and the spinner stopped before the success check, so a failed request
        // does not block the next one.
        isRequsting = false;
        tel_now_list.onRefreshComplete();
        FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();

        if (trans.isSuccess()) {
            List<TelBookConferenceResInfo> list = parseRespond(trans);

            if (hasMore(trans) == 0) {
                tel_now_list.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            refresh(list);
        } else {
            // On failure the current rows are kept; the next onCurrent sets the flag again.
            clearDataset = false;

            if (!TextUtils.isEmpty(trans.getResMsg())) {
                ToastUtil.showToast(getActivity(), trans.getResMsg());
            } else {
                HttpResHintUtils.showHint(getActivity(), trans);
            }
        }
    }

    /**
     * 刷新并展示对应的UI
     *
     * @param list
     */
    private void refresh(List<TelBookConferenceResInfo> list) {
        // Example: with clearDataset true, 3 old rows and 2 new rows, the list ends with 2 rows
        // and scrolls to the top. If none come back and the list was cleared, it is empty and
        // setEmptyUI runs.
        if (clearDataset) {
            dataset.clear();
        }

        if (list != null && list.size() > 0) {
            dataset.addAll(list);
        }
        if (dataset.size() > 0) {
            adapter.notifyDataSetChanged();
            if (clearDataset) {
                //如果清除数据集后返回..则展示第一条
                tel_now_list.getRefreshableView().setSelection(0);
            }
            // The list hint stays visible, and the history entry appears only once history is
            // known.
            if (!TelConfigManager.getInstance().hasHistory() && !hasHistory) {
                //没有历史记录时不显示历史入口
                showUi(false, false, false);
            } else {
                showUi(false, false, true);
            }
        } else {
            adapter.notifyDataSetChanged();
            setEmptyUI();
        }
        // Reset after use, so later pull refreshes append to the list instead of clearing it.
        if (clearDataset) {
            clearDataset = false;
        }
    }

    /**
     * 展示
     *
     * @param isEmpty      当dataset为空的时候
     * @param first_layer  是否显示tel_first_layer
     * @param show_history 是否显示tel_history
     */
    private void showUi(boolean isEmpty, boolean first_layer, boolean show_history) {
        // isEmpty shows the empty hint and makes the list hint invisible; otherwise the empty hint
        // is gone and the list hint is visible. first_layer and show_history each toggle one view
        // between VISIBLE and GONE.
        if (isEmpty) {
            tel_empty_hint.setVisibility(View.VISIBLE);
            tel_list_hint.setVisibility(View.INVISIBLE);
        } else {
            tel_empty_hint.setVisibility(View.GONE);
            tel_list_hint.setVisibility(View.VISIBLE);
        }

        if (first_layer) {
            tel_first_layer.setVisibility(View.VISIBLE);
        } else {
            tel_first_layer.setVisibility(View.GONE);
        }

        if (show_history) {
            tel_history.setVisibility(View.VISIBLE);
        } else {
            tel_history.setVisibility(View.GONE);
        }
    }
}
