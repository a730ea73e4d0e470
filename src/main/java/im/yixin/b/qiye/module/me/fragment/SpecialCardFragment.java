package im.yixin.b.qiye.module.me.fragment;

import android.view.View;

import im.yixin.b.qiye.module.contact.card.ProfileCardFragment;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;

/**
 * Profile card of a special account (app assistant, system notices, mail reminders, ...): its
 * fixed icon, name and description, and only the button to open its session.
 */
public class SpecialCardFragment extends ProfileCardFragment {

    private SpecialContactEnum special;

    @Override
    public void initData() {
        mAcount = getActivity().getIntent().getStringExtra("EXTRA_ID");
        special = SpecialContactEnum.getSpecialContactByUid(mAcount);
    }

    @Override
    public void fillData() {
        if (special == null || !isAdded()) {
            return;
        }
        mHead.setImageResource(special.getBigIcon());
        mTvName.setText(special.getName());
        mTvWorkStatus.setText(special.getDesc());
        mLists.clear();
        btnSetOften.setVisibility(View.GONE);
        mBtnCenter.setVisibility(View.GONE);
        mBtnSendEmail.setVisibility(View.GONE);
        mBtnSend.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onIconClicked() {
        if (special != null) {
            ShowHeadImageActivity.start(getActivity(), "drawable://" + special.getBigIcon(), false);
        }
    }

    @Override
    public boolean needWrokStatus() {
        return false;
    }
}
