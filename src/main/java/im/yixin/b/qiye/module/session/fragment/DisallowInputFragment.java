/*
 * A message screen that hides the bottom input area once the activity is created and returns the
 * no_message string as its subtitle.
 */
package im.yixin.b.qiye.module.session.fragment;

import android.os.Bundle;
import android.view.View;

import im.yixin.qiye.R;

public class DisallowInputFragment extends MessageFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 底部输入框默认不显示
        if (messageLayout != null) {
            messageLayout.getBottomLayout().setVisibility(View.GONE);
        }
    }

    @Override
    protected final String getSubtitle() {
        return getString(R.string.no_message);
    }
}
