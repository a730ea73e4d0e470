package im.yixin.b.qiye.module.audiovideo.teamavchat.holder;

import android.view.View;

import im.yixin.b.qiye.common.ui.views.recyclerview.holder.BaseViewHolder;

/**
 * An empty place in the team call grid; it shows nothing.
 */
public class PlaceholderViewHolder extends BaseViewHolder {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(Object item, int position) {
    }
}
