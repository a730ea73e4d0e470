package im.yixin.b.qiye.module.telemeeting.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.R;

/**
 * Shown after an immediate meeting was created, until the server's start push arrives: the
 * server is now calling the user's phone.
 */
public class TelNowWaitFragment extends Fragment {

    public static TelNowWaitFragment getFragment() {
        return new TelNowWaitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView hint = new TextView(inflater.getContext());
        hint.setText(R.string.tel_now_wait_hint);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(18);
        hint.setGravity(Gravity.CENTER);
        hint.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return hint;
    }
}
