/*
 * Detail fragment for a conference that has not started, showing the not-started layout with a
 * cancel button and a forward button. Cancel opens a confirm dialog, and its OK button sends a
 * cancel request for this conference's id. Forward is handed to the host activity. This class does
 * not handle the reply to the cancel request, since onReceiveRemote, changeUi and reset are all
 * empty.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.DateUtil;

public class DntStartStrategy extends BaseStrategy implements View.OnClickListener {
    /**
     * Both views are looked up in initView, so the progress helpers work only after
     * onActivityCreated.
     */
    private ProgressBar progressBar;
    private TextView notStart;

    @Override
    public int getLayoutId() {
        return R.layout.tel_detail_notstarted;
    }

    @Override
    public void changeUi(TelBookConferenceResInfo conference) {
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public StateFlag getState() {
        return StateFlag.START;
    }

    public static DntStartStrategy newInstance(TelBookConferenceResInfo conference, boolean isInit) {
        Bundle bundle= getBundle(conference,isInit);
        DntStartStrategy strategy = new DntStartStrategy();
        strategy.setArguments(bundle);
        return strategy;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        notStart = (TextView) getView().findViewById(R.id.detail_not_start);
        notStart.setTypeface(mTelDetailActivity.getFont());
        progressBar = (ProgressBar) getView().findViewById(R.id.detail_loading);
        // The fragment listens to both buttons, and onClick tells them apart by view id.
        getView().findViewById(R.id.detail_cancel).setOnClickListener(this);
        getView().findViewById(R.id.detail_forward).setOnClickListener(this);
    }

    private void showProgressUi(){
        notStart.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressUi(){
        progressBar.setVisibility(View.INVISIBLE);
        notStart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_cancel:
                cancelConference();
                break;
            case R.id.detail_forward:
                mTelDetailActivity.forwardOther();
                break;
            default:
                break;
        }
    }

    private void cancelConference(){
        String title = getString(R.string.tel_cancel_book);
        String msg = getString(R.string.tel_cancel_msg);
        // The dialog title and its OK button use the same string.
        String ok = getString(R.string.tel_cancel_book);
        String cancel = getString(R.string.tel_dot_cancel);
        MessageDialogs.showOkCancelDialog(getContext(), title, msg, ok, cancel, false, new MessageDialogs.ConfirmCallback() {
            @Override
            public void doOkAction() {
                // When DateUtil.isRapidRepeat returns true, the OK press sends no request, so a
                // quick second tap does not send the cancel twice.
                if (!DateUtil.isRapidRepeat()) {
                    FNHttpClient.telCancelConference(mConference.getId());
                }
            }

            // Declining sends no request.
            @Override
            public void doCancelAction() {
            }
        }).show();
    }

    @Override
    public void reset(TelBookConferenceResInfo conference) {

    }
}
