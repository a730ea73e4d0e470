/*
 * Shows one phone conference's detail by mapping its show state to a StateFlag and displaying the
 * strategy Fragment built for that state in tel_detail_root, swapping it as HTTP responses and
 * push messages arrive. init must run first: it stores the conference record, adds the first
 * fragment with isCreate true, and, for the three states that are not yet ended, asks the server
 * for fresh detail. onReceiveRemote filters every response or push by conference id and sends
 * accepted records to onStateChanged. onStateChanged either asks the current strategy to redraw or
 * builds a new strategy and replaces the fragment.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.module.telemeeting.TelDetailActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.TelCancelTrans;
import im.yixin.b.qiye.network.http.trans.TelGetDetailAndStatusTrans;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelCallerChangeMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelEndNotifyMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelStartMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;

/**
 * 电话会议详情ViewHolder
 */

public class TelDetailViewHolder {
    /**
     * Host activity; it supplies the fragment manager and the root view, and it is checked for
     * isFinishing before cancel-failure toasts are shown.
     */
    private TelDetailActivity mActivity;
    private FrameLayout mRoot;
    /**
     * The conference record on screen. onStateChanged replaces it with each accepted record, and
     * its id filters every incoming response and push.
     */
    private TelBookConferenceResInfo mTelBookConferenceResInfo;
    /**
     * Every strategy returned by getStrategyByState is also a Fragment; addFragment and
     * replaceFragment cast it without a check.
     */
    private Strategy mCurrentStategy;

    /**
     * findViewById only finds the root if the activity's content view is already set, so build
     * this holder after setContentView.
     */
    public TelDetailViewHolder(TelDetailActivity activity) {
        mActivity = activity;
        mRoot = (FrameLayout) mActivity.findViewById(R.id.tel_detail_root);
    }

    /**
     * 初始化
     *
     * @param telBookConferenceResInfo
     */
    public void init(TelBookConferenceResInfo telBookConferenceResInfo) {
        this.mTelBookConferenceResInfo = telBookConferenceResInfo;
        StateFlag currentState = getState();
        // isCreate is true only for this first build; onStateChanged passes false when it swaps
        // strategies later.
        mCurrentStategy = getStrategyByState(currentState, true);

        // addFragment uses plain commit, so init must run before the activity saves its state, or
        // the transaction throws.
        addFragment((Fragment) mCurrentStategy);

        //状态筛选
        if ((currentState == StateFlag.START || currentState == StateFlag.DNOT_START || currentState == StateFlag.START_NONE)) {
            //获取到最新的实体数值
            if (NetworkUtils2.checkNetworkWithMessage(mActivity, R.string.network_is_not_available2)) {
                // FINISH and CANCEL are final states, so only START, DNOT_START and START_NONE
                // trigger a refresh; the answer comes back through onReceiveRemote as action 2068.
                FNHttpClient.telGetDetailAndStatus(mTelBookConferenceResInfo.getId());
            }
        }
    }

    /**
     * 添加fragment
     * @param fragment
     */
    private void addFragment(Fragment fragment) {
        // The fragment is tagged with its simple class name, the same tag that replaceFragment
        // uses for later strategies.
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.tel_detail_root, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * 处理网络返回和推送消息
     * @param remote
     */
    public void onReceiveRemote(Remote remote) {
        // what 2000 carries HTTP transactions and what 7000 carries push messages wrapped in
        // NimTrans, as the casts below show.
        if (remote.what == 2000) {
            switch (remote.action) {
                case 2068:
                    TelGetDetailAndStatusTrans trans = (TelGetDetailAndStatusTrans) remote.getObject();

                    if (trans.isSuccess()) {
                        TelBookConferenceResInfo telBookConferenceResInfo = (TelBookConferenceResInfo) trans.getResData();
                        // The id check drops results that belong to any conference other than the
                        // one on screen.
                        if (telBookConferenceResInfo.getId() == mTelBookConferenceResInfo.getId()) {
                            onStateChanged(telBookConferenceResInfo);
                        }
                    } else {
                        //请求失败时,StartNoneStrategy需要更新一下UI
                        if (mCurrentStategy instanceof StartNoneStrategy) {
                            // On failure the record is unchanged; only a StartNoneStrategy is
                            // redrawn with it, and the other strategies keep their current UI.
                            mCurrentStategy.changeUi(mTelBookConferenceResInfo);
                        }
                    }
                    break;
                case 2069:
                    // A successful cancel returns the updated record; onStateChanged moves the
                    // screen to CANCEL when its show state is 4.
                    TelCancelTrans cancelTrans = (TelCancelTrans) remote.getObject();
                    if (cancelTrans.isSuccess()) {
                        TelBookConferenceResInfo telBookConferenceResInfo = (TelBookConferenceResInfo) cancelTrans.getResData();
                        if (telBookConferenceResInfo.getId() == mTelBookConferenceResInfo.getId()) {
                            onStateChanged(telBookConferenceResInfo);
                        }
                    } else {
                        // The server's message is preferred; HttpResHintUtils supplies a generic
                        // hint only when that message is empty.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (!TextUtils.isEmpty(cancelTrans.getResMsg())) {
                                ToastUtil.showToast(mActivity, cancelTrans.getResMsg());
                            } else {
                                HttpResHintUtils.showHint(mActivity, cancelTrans);
                            }
                        }
                    }
                    break;
            }
        } else if (remote.what == 7000) {
            NimTrans trans = (NimTrans) remote.getObject();
            switch (remote.action) {
                /*
                   会议开始通知
                   */
                case 7010:
                    PushTelStartMsg startMsg = (PushTelStartMsg) trans.getResData();
                    ArrayList<TelBookConferenceResInfo> list = startMsg.getData().getList();
                    //列表中是否包含当前详情页面的会议
                    if (isInWillStartTel(list)) {
                        //重新获取会议详情
                        StateFlag currentState = getState();
                        if ((currentState == StateFlag.START || currentState == StateFlag.DNOT_START || currentState == StateFlag.START_NONE)) {
                            // Unlike init, this refetch runs without a network check; it still
                            // skips conferences that are already finished or cancelled.
                            FNHttpClient.telGetDetailAndStatus(mTelBookConferenceResInfo.getId());
                        }
                    }
                    break;
                 /*
                   变更加入人数通知
                   */
                case 7015:
                    PushTelCallerChangeMsg callerMsg = (PushTelCallerChangeMsg) trans.getResData();
                    TelBookConferenceResInfo startData = callerMsg.getData();
                    // A joined-count push is applied only to this conference, and
                    // onJoinedNumberChanged also rejects stale pushes.
                    if (startData.getId() == mTelBookConferenceResInfo.getId()) {
                        onJoinedNumberChanged(startData);
                    }
                    break;
                /*
                    结束会议通知
                */
                case 7014:
                    PushTelEndNotifyMsg endNotifyMsg = (PushTelEndNotifyMsg) trans.getResData();
                    TelBookConferenceResInfo endData = endNotifyMsg.getData();
                    if (endData.getId() == mTelBookConferenceResInfo.getId()) {
                        StateFlag dataState = getState(endData);
                        // An end push whose state matches the current strategy is ignored, so
                        // repeated end notices do not redraw the screen.
                        if (dataState != mCurrentStategy.getState()) {
                            onStateChanged(endData);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 列表中是否包含当前会议
     * @param list
     * @return
     */
    private boolean isInWillStartTel(ArrayList<TelBookConferenceResInfo> list) {
        // A null or empty list returns false; otherwise the list is scanned linearly by id until
        // the first match.
        if (list == null || list.size() == 0) {
            return false;
        }

        boolean result = false;

        for (TelBookConferenceResInfo info : list) {
            if (mTelBookConferenceResInfo.getId() == info.getId()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 会话加入人数变化
     *
     * @param data
     */
    private void onJoinedNumberChanged(TelBookConferenceResInfo data) {
        // Accepts only pushes that are strictly newer in time and not lower in serial. With a
        // stored time of 100 and serial 5, a push at 120 with serial 5 is applied, a push at 100
        // is dropped, and a push at 120 with serial 4 is dropped.
        if (data.getCurrentTime() > mTelBookConferenceResInfo.getCurrentTime() && data.getSerialId() >= mTelBookConferenceResInfo.getSerialId()) {
            onStateChanged(data);
        }
    }

    /**
     * Strategy变化
     *
     * @param data
     */
    private void onStateChanged(TelBookConferenceResInfo data) {
        StateFlag dataState = getState(data);
        // This must precede getStrategyByState, which builds the new fragment from
        // mTelBookConferenceResInfo.
        this.mTelBookConferenceResInfo = data;
        // In the same state the existing fragment redraws in place; in a different state a new
        // strategy and fragment replace it.
        if (dataState == mCurrentStategy.getState()) {
            mCurrentStategy.changeUi(mTelBookConferenceResInfo);
        } else {
            Strategy strategy = getStrategyByState(dataState,false);
            mCurrentStategy = strategy;
            replaceFragment((Fragment) strategy);
            if (dataState == StateFlag.DNOT_START) {
                // Only a new DNOT_START strategy gets an explicit changeUi; the other strategies
                // rely on the record given to newInstance.
                strategy.changeUi(mTelBookConferenceResInfo);
            }
        }
    }

    /**
     * 替换fragment
     * @param fragment
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tel_detail_root, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets a push or response that arrives after onSaveInstanceState
        // still swap the fragment; plain commit would throw at that point.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 获取当前会议的状态
     *
     * @return
     */
    public StateFlag getState() {
        return getState(mTelBookConferenceResInfo);
    }

    /**
     * 根据会议实体,获取会议状态
     *
     * @param info
     * @return
     */
    public StateFlag getState(TelBookConferenceResInfo info) {
        StateFlag state;

        // Show state 1 maps to DNOT_START, 2 to START or START_NONE, 3 to FINISH, and 4 to CANCEL;
        // any other value falls back to DNOT_START. For example, state 2 with onlineNum 0 gives
        // START_NONE, and with onlineNum 3 gives START.
        switch (info.getShowState()) {
            case 1:
                state = StateFlag.DNOT_START;
                break;
            case 2:
                state = info.getOnlineNum() > 0 ? StateFlag.START : StateFlag.START_NONE;
                break;
            case 3:
                state = StateFlag.FINISH;
                break;
            case 4:
                state = StateFlag.CANCEL;
                break;
            default:
                state = StateFlag.DNOT_START;
                break;
        }

        return state;
    }

    /**
     * 根据类型获取策略
     *
     * @param flag
     * @param isCreate 是否是第一次创建
     * @return
     */
    private Strategy getStrategyByState(StateFlag flag, boolean isCreate) {
        // Each strategy is built from mTelBookConferenceResInfo rather than from a parameter, so
        // callers must update that field before calling this.
        BaseStrategy strategy = null;
        switch (flag) {
            case DNOT_START:
                strategy = DntStartStrategy.newInstance(mTelBookConferenceResInfo, isCreate);
                break;
            case START:
                strategy = StartStrategy.newInstance(mTelBookConferenceResInfo, isCreate);
                break;
            case FINISH:
                strategy = FinishedStrategy.newInstance(mTelBookConferenceResInfo, isCreate);
                break;
            case CANCEL:
                strategy = CancelStrategy.newInstance(mTelBookConferenceResInfo, isCreate);
                break;
            case START_NONE:
                strategy = StartNoneStrategy.newInstance(mTelBookConferenceResInfo, isCreate);
                break;
            default:
                break;
        }

        return strategy;
    }

    /**
     * 根布局
     * @return
     */
    public FrameLayout getRoot() {
        // Exposes the tel_detail_root container that the strategy fragments are placed into.
        return mRoot;
    }
}
