/*
 * Detail fragment for a canceled conference. It shows the canceled layout with the shared theme
 * and start time, and applies the host activity's font to its two hint texts. changeUi,
 * onReceiveRemote and reset are empty, so the screen stays as first set up.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

public class CancelStrategy extends BaseStrategy {
    @Override
    public int getLayoutId() {
        return R.layout.tel_detail_canceled;
    }

    @Override
    public void changeUi(TelBookConferenceResInfo conference) {

    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public StateFlag getState() {
        return StateFlag.CANCEL;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Calling super first fills in the shared theme and start time before the hints are
        // styled.
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * 初始化并设置字体
     */
    private void initView() {
        TextView cancelHint = (TextView) getView().findViewById(R.id.detail_cancel_hint);
        cancelHint.setTypeface(mTelDetailActivity.getFont());
        TextView bookHint = (TextView) getView().findViewById(R.id.detail_book_hint);
        bookHint.setTypeface(mTelDetailActivity.getFont());
    }

    /**
     * The conference and init flag travel in the arguments, so onCreate can read them again when
     * the system recreates the fragment.
     */
    public static CancelStrategy newInstance(TelBookConferenceResInfo conference, boolean isInit) {
        Bundle bundle = getBundle(conference, isInit);
        CancelStrategy strategy = new CancelStrategy();
        strategy.setArguments(bundle);
        return strategy;
    }

    @Override
    public void reset(TelBookConferenceResInfo conference) {

    }
}
