/*
 * Common base for the conference detail fragments; each subclass supplies a layout id and a state.
 * A subclass factory packs the conference and the init flag into arguments with getBundle, and
 * onCreate reads them back. onAttach keeps the host activity and onCreateView inflates the
 * subclass layout. onActivityCreated then fills in the theme and start time that the layouts
 * share, before a subclass override runs its own setup. The host context must be a
 * TelDetailActivity, since onAttach casts to it.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.telemeeting.TelDetailActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.DateUtil;

import java.util.Date;

public abstract class BaseStrategy extends TFragment implements Strategy {
    /**
     * getBundle writes and onCreate reads under these keys, so both must use the same names.
     */
    public static final String ARG_CONFERENCE = "param1";
    public static final String ARG_IS_INIT = "param2";

    protected TelBookConferenceResInfo mConference;
    protected boolean isInit;
    protected TelDetailActivity mTelDetailActivity;

    public abstract int getLayoutId();

    protected static Bundle getBundle(TelBookConferenceResInfo conference, boolean isInit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_CONFERENCE, conference);
        bundle.putBoolean(ARG_IS_INIT, isInit);
        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Subclasses use this field for the shared font and for actions such as joining or
        // forwarding.
        mTelDetailActivity = (TelDetailActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mConference stays null, and initConMsg throws when it reads the theme
        // or start time.
        if (getArguments() != null) {
            mConference = (TelBookConferenceResInfo) getArguments().getSerializable(ARG_CONFERENCE);
            isInit = getArguments().getBoolean(ARG_IS_INIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initConMsg();
    }

    private void initConMsg() {
        TextView telTheme = (TextView) getView().findViewById(R.id.detail_theme);
        // The theme view is optional in a layout. The start time view is used without a null
        // check, so every layout must contain it.
        if (telTheme != null) {
            telTheme.setText(mConference.getTheme());
        }
        String startString = getString(R.string.tel_start);
        TextView startTime = (TextView) getView().findViewById(R.id.detail_start_time);
        startTime.setText(DateUtil.formatDate(new Date(mConference.getStartTime()),"MM月dd日 E HH:mm") + startString);
    }
}
