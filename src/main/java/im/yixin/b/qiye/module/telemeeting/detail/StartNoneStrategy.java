/*
 * Detail fragment for a conference that is running with nobody in it. When created with isInit
 * true, it shows a progress bar instead of its two hints. The first changeUi call for the same
 * conference id, made while the fragment is visible, swaps the hints back and clears the flag.
 * Three buttons lead to forwarding, the join-way screen, or joining through the host activity. The
 * conference passed to changeUi is only compared by id, never stored.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.b.qiye.module.telemeeting.TelJoinWayActivity;
import im.yixin.b.qiye.module.telemeeting.TelTellOtherActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

public class StartNoneStrategy extends BaseStrategy implements View.OnClickListener {
    private TextView detailNoneHint;
    private TextView runHint;
    private ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.tel_detail_start_none;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        detailNoneHint = (TextView) getView().findViewById(R.id.detail_none_hint);
        detailNoneHint.setTypeface(mTelDetailActivity.getFont());
        runHint = (TextView) getView().findViewById(R.id.detail_run_hint);
        progressBar = (ProgressBar) getView().findViewById(R.id.detail_loading);
        // isInit comes from the arguments; while it is true the spinner shows first until matching
        // data arrives.
        if (isInit) {
            showProgressUi();
        } else {
            hideProgressUi();
        }
        getView().findViewById(R.id.detail_forward).setOnClickListener(this);
        getView().findViewById(R.id.detail_join_way).setOnClickListener(this);
        getView().findViewById(R.id.detail_join).setOnClickListener(this);
    }

    private void showProgressUi() {
        detailNoneHint.setVisibility(View.INVISIBLE);
        runHint.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressUi() {
        progressBar.setVisibility(View.INVISIBLE);
        detailNoneHint.setVisibility(View.VISIBLE);
        runHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeUi(TelBookConferenceResInfo conference) {
        // An update for another conference id, or one that arrives while hidden, is ignored and
        // leaves isInit set. The spinner therefore stays until a matching update comes in while
        // the fragment is visible.
        if (isHidden() || conference.getId() != mConference.getId()) {
            return;
        }
        // Only the first matching update swaps the views. Clearing the flag makes later calls do
        // nothing.
        if (isInit) {
            hideProgressUi();
            isInit = false;
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public StateFlag getState() {
        return StateFlag.START_NONE;
    }

    public static StartNoneStrategy newInstance(TelBookConferenceResInfo conference, boolean isInit) {
        Bundle bundle = getBundle(conference, isInit);
        StartNoneStrategy strategy = new StartNoneStrategy();
        strategy.setArguments(bundle);
        return strategy;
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
                // Joining goes through the host activity kept in onAttach.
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
