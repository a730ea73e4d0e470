/*
 * Detail fragment for a running conference, showing the caller count and a duration clock that
 * ticks once a second. changeUi stores the new conference, ends the initial loading state and
 * restarts the clock from that conference's duration; initView does the same setup on first
 * display. The clock is a Runnable posted to a Handler created in onActivityCreated. It reposts
 * itself every 1000 ms and stops once the fragment is hidden or no longer added. Three buttons
 * lead to forwarding, the join-way screen, or joining through the host activity.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.b.qiye.module.telemeeting.TelJoinWayActivity;
import im.yixin.b.qiye.module.telemeeting.TelTellOtherActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.DateUtil;

public class StartStrategy extends BaseStrategy implements View.OnClickListener {
    private ProgressBar mProgressBar;
    private TextView mDuration;
    private TextView mCallerNum;
    private TextView mDurationHint;
    private TextView mCallerNumHint;
    /**
     * resetTimeAndNum and the tick share these fields. Only one tick runnable is kept, and
     * duration goes up by one on each tick.
     */
    private Handler mHandler;
    private Runnable mTimeRunnable;
    private int duration;

    @Override
    public int getLayoutId() {
        return R.layout.tel_detail_underway;
    }

    @Override
    public void changeUi(TelBookConferenceResInfo conference) {
        // Unlike StartNoneStrategy, every update replaces the stored conference, with no id or
        // visibility check. The views must already exist, because hideProgressUi and
        // resetTimeAndNum use them.
        mConference = conference;
        if (isInit) {
            hideProgressUi();
            isInit = false;
        }
        resetTimeAndNum();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    @Override
    public StateFlag getState() {
        return StateFlag.START;
    }

    public static StartStrategy newInstance(TelBookConferenceResInfo conference, boolean isInit) {
        Bundle bundle = getBundle(conference, isInit);
        StartStrategy strategy = new StartStrategy();
        strategy.setArguments(bundle);
        return strategy;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created before initView, because initView ends in resetTimeAndNum, which
        // posts to it.
        mHandler = new Handler();
        initView();
    }

    private void initView() {
        mDuration = (TextView) getView().findViewById(R.id.detail_duration);
        mDuration.setTypeface(mTelDetailActivity.getFont());
        mCallerNum = (TextView) getView().findViewById(R.id.detail_caller_num);
        mCallerNum.setTypeface(mTelDetailActivity.getFont());
        mDurationHint = (TextView) getView().findViewById(R.id.detail_duration_hint);
        mCallerNumHint = (TextView) getView().findViewById(R.id.detail_num_hint);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.detail_loading);
        if (isInit) {
            showProgressUi();
        } else {
            hideProgressUi();
        }
        getView().findViewById(R.id.detail_forward).setOnClickListener(this);
        getView().findViewById(R.id.detail_join_way).setOnClickListener(this);
        getView().findViewById(R.id.detail_join).setOnClickListener(this);
        resetTimeAndNum();
    }

    private void showProgressUi() {
        mDuration.setVisibility(View.INVISIBLE);
        mCallerNum.setVisibility(View.INVISIBLE);
        mDurationHint.setVisibility(View.INVISIBLE);
        mCallerNumHint.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressUi() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mDuration.setVisibility(View.VISIBLE);
        mCallerNum.setVisibility(View.VISIBLE);
        mDurationHint.setVisibility(View.VISIBLE);
        mCallerNumHint.setVisibility(View.VISIBLE);
    }

    private void resetTimeAndNum() {
        String personNum = mCallerNum.getContext().getString(R.string.person);
        // The caller count is updated even when the fragment is hidden; only the clock is skipped.
        mCallerNum.setText(mConference.getOnlineNum() + personNum);
        // A hidden or detached fragment starts no clock, so a stopped clock is not restarted off
        // screen.
        if (!isAdded() || isHidden()) {
            return;
        }
        // The clock restarts from the conference's own duration. For example, with 125 the first
        // tick shows formatDuration(125), and one second later it shows 126.
        duration = mConference.getDuration();
        // The old runnable's pending post is removed first, so only one tick chain runs and the
        // clock does not advance twice a second.
        if (mTimeRunnable != null) {
            mHandler.removeCallbacks(mTimeRunnable);
        }
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // A tick on a hidden or detached fragment ends the chain without reposting. A
                // later resetTimeAndNum call made while visible starts a new chain.
                if (!isAdded() || isHidden()) {
                    mHandler.removeCallbacks(this);
                    return;
                }
                String timeStr = DateUtil.formatDuration(duration);
                mDuration.setText(timeStr);
                // The value goes up only after the text is set, so the first tick shows the server
                // value itself.
                ++duration;
                mHandler.postDelayed(this, 1000L);
            }
        };
        mHandler.post(mTimeRunnable);
    }

    /**
     * 0到9之间的数前补零
     */
    public static String unitFormat(int i) {
        String retStr;
        // Numbers of 10 or more are returned unchanged, such as 10 as "10". Negative numbers are
        // not padded either, so -3 stays "-3".
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = String.valueOf(i);
        }
        return retStr;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_forward:
                TelTellOtherActivity.start(getActivity(), mConference);
                break;
            case R.id.detail_join_way:
                TelJoinWayActivity.start(getActivity(), mConference);
                break;
            case R.id.detail_join:
                if (mTelDetailActivity != null) {
                    mTelDetailActivity.joinMeetting();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void reset(TelBookConferenceResInfo conference) {

    }
}
