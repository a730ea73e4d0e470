/*
 * Base binder for call-member cells. Its bind always runs the view lookup before the data step, so
 * a subclass can rely on its view fields being set when bindData runs.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.holder;

import im.yixin.b.qiye.common.ui.views.recyclerview.adapter.BaseRecyclerAdapter;
import im.yixin.b.qiye.common.ui.views.recyclerview.holder.ItemBinder;
import im.yixin.b.qiye.common.ui.views.recyclerview.holder.RecyclerViewHolder;
import im.yixin.b.qiye.module.audiovideo.teamavchat.model.AvChatMember;

abstract class BaseAvChatHolder extends ItemBinder<BaseRecyclerAdapter, RecyclerViewHolder,AvChatMember> {

    @Override
    public void bind(RecyclerViewHolder holder, AvChatMember item, int index, boolean isScrolling) {
        // index and isScrolling are ignored. Swapping these two calls would make bindData read
        // fields not yet assigned on the first bind.
        bindViews(holder);
        bindData(item);
    }

    protected abstract void bindViews(RecyclerViewHolder holder);
    protected abstract void bindData(AvChatMember item);
}
