/*
 * Drives a RecyclerView of group-call tiles with two registered layouts, one for video members and
 * one for placeholders. Each item is keyed by its type, team id and account. The same key is
 * rebuilt from a TeamAVChatItem to find its current holder, so getRenderer and updateVolume reach
 * the on-screen tile directly without rebinding. Neither does anything for a tile that isn't bound
 * or is a placeholder.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.adapter;

import android.support.v7.widget.RecyclerView;

import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import im.yixin.b.qiye.common.ui.views.recyclerview.adapter.BaseMultiItemAdapter;
import im.yixin.b.qiye.common.ui.views.recyclerview.holder.BaseViewHolder;
import im.yixin.b.qiye.module.audiovideo.teamavchat.holder.MemberViewHolder;
import im.yixin.b.qiye.module.audiovideo.teamavchat.holder.PlaceholderViewHolder;
import im.yixin.b.qiye.module.audiovideo.teamavchat.model.TeamAVChatItem;
import im.yixin.qiye.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音视频通话群成员列表Adapter
 */

public final class MemberRecyclerAdapter extends BaseMultiItemAdapter {
    private Map<Class<? extends BaseViewHolder>, Integer> classToViewType = new HashMap();

    public MemberRecyclerAdapter(RecyclerView recyclerView, List datas) {
        super(recyclerView, datas);
        addItemType(VIEW_TYPE_MEMBER, R.layout.team_avchat_item, MemberViewHolder.class);
        addItemType(VIEW_TYPE_HOLDER, R.layout.team_avchat_holder, PlaceholderViewHolder.class);
        this.classToViewType.put(MemberViewHolder.class, VIEW_TYPE_MEMBER);
        this.classToViewType.put(PlaceholderViewHolder.class, VIEW_TYPE_HOLDER);
    }

    @Override
    protected int getViewType(Object item) {
        TeamAVChatItem member = (TeamAVChatItem) item;
        // Item type 1 maps to view type 1 (team_avchat_item) and item type 2 maps to view type 3
        // (team_avchat_holder); any other item type returns 2.
        if (member.type == TYPE_VIDEO) {
            return VIEW_TYPE_MEMBER;
        } else if (member.type == TYPE_HOLDER) {
            return VIEW_TYPE_HOLDER;
        } else {
            return 2;
        }
    }

    @Override
    protected String getItemKey(Object item) {
        return buildKey((TeamAVChatItem) item);
    }

    private static String buildKey(TeamAVChatItem item) {
        // Example: type 1, team 42 and account abc give "1_42_abc". Including the type keeps a
        // member and a placeholder with the same account under separate keys.
        return item.type + "_" + item.teamId + "_" + item.account;
    }

    /**
     * Returns null when no holder is bound for the key or when the holder is a placeholder, so
     * callers must check the result.
     */
    public AVChatSurfaceViewRenderer getRenderer(TeamAVChatItem item) {
        BaseViewHolder viewHolder = getViewHolder(buildKey(item));
        if (viewHolder instanceof MemberViewHolder) {
            return ((MemberViewHolder) viewHolder).renderer;
        } else {
            return null;
        }
    }

    /**
     * Item types (TeamAVChatItem.type) and view types are numbered separately; the two match only
     * for video members.
     */
    private final static int TYPE_VIDEO = 1;
    private final static int TYPE_HOLDER = 2;
    private final static int VIEW_TYPE_MEMBER = 1;
    private final static int VIEW_TYPE_HOLDER = 3;

    /**
     * Pushes the volume straight into the bound member tile; placeholders and items without a
     * bound holder are skipped.
     */
    public void updateVolume(TeamAVChatItem item) {
        BaseViewHolder viewHolder = getViewHolder(buildKey(item));
        if (viewHolder instanceof MemberViewHolder) {
            ((MemberViewHolder) viewHolder).updateVolume(item.volume);
        }
    }
}
