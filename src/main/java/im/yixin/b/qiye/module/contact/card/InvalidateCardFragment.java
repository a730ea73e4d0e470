/*
 * Renders the card of an email-only contact that has no matching record. It shows a default head
 * image, the alias as the name and the address below it. It hides the send and center buttons and
 * shows the email button only in business sessions. It builds the mail recipient from the alias
 * and the address.
 */
package im.yixin.b.qiye.module.contact.card;

import android.view.View;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;
import im.yixin.qiye.R;

public class InvalidateCardFragment extends ProfileCardFragment {

    protected String mAcount; // 账号ID

    protected String mAlias; // 账号别名

    @Override
    public void initData() {
        mAcount = getActivity().getIntent().getStringExtra(ProfileCardActivity.EXTRA_ID);
        mAlias = getActivity().getIntent().getStringExtra(ProfileCardActivity.EXTRA_ALIAS);
    }

    @Override
    public void fillData() {
        mHead.setImageResource(R.drawable.default_card_head);
        mTvName.setText(mAlias);
        mTvWorkStatus.setText(mAcount);
        // Clears the field rows so no entries show.
        mLists.clear();
        mBtnSend.setVisibility(View.GONE);
        mBtnCenter.setVisibility(View.GONE);
        mBtnSendEmail.setVisibility(UserSession.isBiz() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onIconClicked() {
        ShowHeadImageActivity.start(getActivity(), "drawable://" + R.drawable.default_card_head, false);
    }

    @Override
    protected String getEmail() {

        if (mAcount.contains("@")) {
            if (mAcount.substring(0, mAcount.indexOf("@")).equals(mAlias)) {
                return mAcount;
            }
            return mAlias + "<" + mAcount + ">";
        }
        return mAcount;
    }

    @Override
    public boolean needWrokStatus() {
        return false;
    }
}
