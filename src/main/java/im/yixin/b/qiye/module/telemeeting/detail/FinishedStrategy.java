/*
 * Detail fragment for a finished conference. It shows the finished layout with the shared theme
 * and start time, and sets the host activity's font on its status text. Its update hooks are
 * empty, so nothing changes after setup.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

public class FinishedStrategy extends BaseStrategy {

    @Override
    public int getLayoutId() {
        return R.layout.tel_detail_finished;
    }

    @Override
    public void changeUi(TelBookConferenceResInfo conference) {
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    @Override
    public StateFlag getState() {
        return StateFlag.FINISH;
    }

    /**
     * getBundle packs the arguments that onCreate reads back, including when the fragment is
     * recreated.
     */
    public static FinishedStrategy newInstance(TelBookConferenceResInfo conference, boolean isInit) {
        Bundle bundle = getBundle(conference, isInit);
        FinishedStrategy strategy = new FinishedStrategy();
        strategy.setArguments(bundle);
        return strategy;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        TextView textView = (TextView) getView().findViewById(R.id.detail_finish);
        textView.setTypeface(mTelDetailActivity.getFont());
    }

    @Override
    public void reset(TelBookConferenceResInfo conference) {

    }
}
