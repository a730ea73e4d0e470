/*
 * Base view holder for boss-mode grid tiles: it binds the app_item_bg view and picks a
 * rounded-corner background from the item's position and the adapter's count. Subclasses supply
 * the layout and call super in inflate and refresh.
 */
package im.yixin.b.qiye.module.main.boss.item;

import android.view.View;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.R;

public abstract class BaseBossItem extends ItemViewHolder {
    private View background;



    @Override
    protected void inflate() {
        background = findView(R.id.app_item_bg);
    }

    @Override
    protected void refresh(Object item) {
        int count = getAdapter().getCount();
        if (count <= 2) {
            background.setBackgroundResource(position == 0 ? R.drawable.bg_boss_round_left : R.drawable.bg_boss_round_right);
        } else {
            if (position == 0) {
                background.setBackgroundResource(R.drawable.bg_boss_round_left_top);
            } else if (position == 1) {
                background.setBackgroundResource(R.drawable.bg_boss_round_right_top);
            } else if (position == count - 1) {
                background.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_boss_round_left_bottom : R.drawable.bg_boss_round_right_bottom);
            } else if (position == count - 2) {
                background.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_boss_round_left_bottom : R.drawable.bg_boss_round_right_bottom);
            } else {
                background.setBackgroundResource(R.drawable.bg_boss_not_round);
            }
        }
    }

    @Override
    protected int getResId() {
        return 0;
    }
}
