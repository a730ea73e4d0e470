/*
 * Grid cell holder for conference members. refresh resets the head image, treats a member id of 0
 * as the add cell, and otherwise lets the member state pick one of the show* methods. Those
 * methods set the name, a badge in mTopView and, for some states, the avatar. Most badges tint the
 * GradientDrawable from tel_contact_top after setting it as the background. getName swaps in a
 * fixed label when the member's uid equals the signed-in account.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

public class TelMemberHolder extends BaseViewHolder {
    private HeadImageView mHeadView;
    private TextView mName;
    private TextView mTopView;
    private TelContact memberItem;

    @Override
    protected void inflate() {
        mHeadView = (HeadImageView) view.findViewById(R.id.tel_member_head);
        mTopView = (TextView) view.findViewById(R.id.tel_member_top);
        mName = (TextView) view.findViewById(R.id.tel_member_name);
    }

    @Override
    protected void refresh(Object item) {
        memberItem = (TelContact) item;
        // Cleared first so a reused cell never shows the previous member's bitmap or the add
        // cell's icon. States that load no avatar leave it empty.
        mHeadView.setImageBitmap(null);
        mHeadView.setBackgroundResource(0);
        // The early return keeps state badges and the avatar off the add cell.
        if (memberItem.getMemberId() == 0) {
            showAdd();
            return;
        }
        // Any value not listed leaves the name and badge exactly as they were on the reused
        // view.
        switch (memberItem.getState()) {
            case -2:
                showInvalidView();
                break;
            case -1:// 未入会
                // Not-joined members get only a name and no badge; the head stays cleared, so no
                // avatar shows.
                mName.setText(getName());
                mTopView.setVisibility(View.GONE);
                break;
            case 1:// 已入会
                // Only the joined (1) and muted (4) states put an image on the head.
                showLinkedView();
                break;
            case 2:// 已挂断
                showHandOffView();
                break;
            case 3:// 呼叫失败
                showFailView();
                break;
            case 0:// 正在呼叫
                showRingingView();
                break;
            case 4:// 静音
                showSilenceView();
                break;
        }
    }

    private void showAdd() {
        mName.setText("添加");
        mTopView.setVisibility(View.GONE);
        // The count includes this add cell. A count of 201 (200 members plus the add cell)
        // switches to the disabled add icon. The grid's adapter is a plain BaseListAdapter (see
        // TelNowActivity), so the field is read rather than the HolderAdapter-typed getAdapter().
        if (adapter.getCount() == 201) {
            mHeadView.setBackgroundResource(R.drawable.tel_member_add_dis);
        } else {
            mHeadView.setBackgroundResource(R.drawable.tel_member_add);
        }
    }

    private void showRingingView() {
        mName.setText(getName());

        mTopView.setBackgroundResource(R.drawable.tel_contact_top);
        // getBackground returns the drawable just set; the cast relies on tel_contact_top being a
        // GradientDrawable, and setColor then fills it with color_ffb618.
        GradientDrawable drawable = (GradientDrawable) mTopView.getBackground();
        drawable.setColor(context.getResources().getColor(R.color.color_ffb618));

        mTopView.setVisibility(View.VISIBLE);
        mTopView.setText("呼叫中");
    }

    private void showLinkedView() {
        mName.setText(getName());
        mTopView.setVisibility(View.GONE);

        /**
         * 如果是本地通讯录显示默认头像
         */
        if (memberItem.getUid() != 0) {
            // The uid is checked here before loading, unlike showSilenceView.
            mHeadView.loadAvatar(memberItem.getUid()+"", 0);
        } else {
            mHeadView.setImageResource(R.drawable.default_card_head);
        }
    }

    private void showHandOffView() {
        mName.setText(getName());
        mTopView.setBackgroundResource(R.drawable.tel_contact_top);
        GradientDrawable drawable = (GradientDrawable) mTopView.getBackground();
        drawable.setColor(context.getResources().getColor(R.color.color_grey_999999));

        mTopView.setVisibility(View.VISIBLE);
        mTopView.setText("已挂断");
    }

    private void showFailView() {
        mName.setText(getName());
        mTopView.setBackgroundResource(R.drawable.tel_contact_top);
        GradientDrawable drawable = (GradientDrawable) mTopView.getBackground();
        drawable.setColor(context.getResources().getColor(R.color.color_ff5151));

        mTopView.setVisibility(View.VISIBLE);
        mTopView.setText("失败");
    }

    private void showSilenceView() {
        mName.setText(getName());
        // The avatar is requested without the uid check used in showLinkedView, so a uid of 0 asks
        // for the avatar keyed "0".
        mHeadView.loadAvatar(memberItem.getUid()+"", 0);
        mTopView.setVisibility(View.VISIBLE);
        // The badge here is the tel_now_silence image with no text. Because it replaces the
        // background, every tinted state sets tel_contact_top again before it tints.
        mTopView.setBackgroundResource(R.drawable.tel_now_silence);
        mTopView.setText(null);
    }

    private void showInvalidView() {
        mName.setText(getName());

        mTopView.setBackgroundResource(R.drawable.tel_contact_top);
        GradientDrawable drawable = (GradientDrawable) mTopView.getBackground();
        drawable.setColor(context.getResources().getColor(R.color.color_grey_999999));

        mTopView.setVisibility(View.VISIBLE);
        mTopView.setText("无效");
    }

    private String getName() {
        // The account string is compared with the uid printed as decimal text, e.g. uid 12345
        // matches account "12345"; getAccount must not be null here.
        if (UserSession.getAccount()
              .equals(memberItem.getUid()+"")) {
            return "我(主持人)";
        }
        return memberItem.getName();
    }

    @Override
    protected int getResId() {
        return R.layout.tel_menber_item;
    }
}
