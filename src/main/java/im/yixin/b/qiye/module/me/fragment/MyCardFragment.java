/*
 * Turns the inherited profile card into the signed-in user's own card. After the parent setup it
 * colors the action bar and top background green, labels the right button "edit" and blanks the
 * title. It hides the set-often and button-container controls after each data fill. Right-button
 * taps open the card info screen, and every other tap goes to the parent handler.
 */
package im.yixin.b.qiye.module.me.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.card.ProfileCardFragment;
import im.yixin.b.qiye.module.me.activity.MyCardInfoActivity;
import im.yixin.qiye.R;

public class MyCardFragment extends ProfileCardFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(UserSession.getContext(), R.color.main_green)));
        mTopBg.setBackgroundResource(R.color.main_green);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        btnEdit.setText(getString(R.string.edit));
    }

    @Override
    protected String getTitleString() {
        return "";
    }

    @Override
    public void fillData() {
        super.fillData();
        // These run after super.fillData, so they override whatever visibility the parent just
        // set.
        btnSetOften.setVisibility(View.GONE);
        mBtnContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_btn) {
            MyCardInfoActivity.start(getContext());
        } else {
            super.onClick(v);
        }
    }
}
