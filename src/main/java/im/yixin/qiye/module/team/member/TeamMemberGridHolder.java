/*
 * Binds one cell of the team member grid, which holds member cells plus an add cell and a show-all
 * cell. refresh casts the item to TeamMemberAdapter.Item and branches on its index. SECOND shows
 * the add icon and calls the adapter's confirmListener, and THIRD shows the show-all icon and
 * calls its refreshListener. Any other index shows the member's name and avatar and reports
 * subtitle to the MemberClickListener.
 */
package im.yixin.qiye.module.team.member;

import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.team.adapter.TeamMemberAdapter;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

/**
 * 群成员Item（含添加、查看全部按钮）
 */
public class TeamMemberGridHolder extends ItemViewHolder {

    private HeadImageView headView;
    private TextView nameView;
    private TeamMemberAdapter.Item memberItem;
    protected MemberClickListener listener;

    public final void setListener(MemberClickListener listener) {
        this.listener = listener;
    }

    protected final TeamMemberAdapter getTeamAdapter() {
        return (TeamMemberAdapter) super.getAdapter();
    }

    public interface MemberClickListener {
        void onMemberSelected(String uid);
    }

    @Override
    protected void inflate() {
        headView = (HeadImageView) view.findViewById(R.id.iv_head);
        nameView = (TextView) view.findViewById(R.id.tv_name);
    }

    @Override
    protected void refresh(Object item) {
        memberItem = (TeamMemberAdapter.Item) item;
        // Clears a bitmap left by a reused cell before the new background or avatar is set.
        headView.setImageBitmap(null);
        if (memberItem.index == TeamMemberAdapter.Mode.SECOND) {
            nameView.setText("添加");
            headView.setBackgroundResource(R.drawable.member_add);
            // Each refresh installs a new click listener, replacing the one from the cell's
            // earlier item.
            headView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    getTeamAdapter().confirmListener.confirm();
                }
            });
        } else if (memberItem.index == TeamMemberAdapter.Mode.THIRD) {
            nameView.setText("");
            headView.setBackgroundResource(R.drawable.member_all);
            headView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    getTeamAdapter().refreshListener.refresh();
                }
            });
        } else {
            // title goes where TeamMemberItemHolder passes a team id, and subtitle where it passes
            // an account.
            nameView.setText(TeamCache.getInstance().getDisplayName(memberItem.title, memberItem.subtitle));
            // Resource 0 removes an add or show-all background that a reused cell may still carry.
            headView.setBackgroundResource(0);
            headView.loadAvatar(memberItem.subtitle);
            headView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Member clicks do nothing until setListener has been called.
                    if (listener != null) {
                        listener.onMemberSelected(memberItem.subtitle);
                    }
                }
            });
        }
    }

    @Override
    protected int getResId() {
        return R.layout.member_info_item;
    }
}
