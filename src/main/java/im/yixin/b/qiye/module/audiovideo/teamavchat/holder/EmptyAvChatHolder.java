/*
 * Placeholder cell binder: both hooks are empty, so the cell keeps its inflated layout and the
 * member passed in is ignored.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.holder;

import im.yixin.b.qiye.common.ui.views.recyclerview.holder.RecyclerViewHolder;
import im.yixin.b.qiye.module.audiovideo.teamavchat.model.AvChatMember;

/**
 * 多人通话列表中的空白占位项
 */

public class EmptyAvChatHolder extends BaseAvChatHolder {

    public EmptyAvChatHolder() {
    }

    @Override
    protected final void bindViews(RecyclerViewHolder holder) {

    }

    @Override
    protected final void bindData(AvChatMember member) {

    }
}
