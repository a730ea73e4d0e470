/*
 * Boss tile that shows two lines of text, the item's content and its subtitle, on top of the
 * rounded background chosen by BaseBossItem.
 */
package im.yixin.b.qiye.module.main.boss.item;

import android.widget.TextView;

import im.yixin.b.qiye.module.main.boss.BossItem;
import im.yixin.qiye.R;

public class BossDoubleTitleItem extends BaseBossItem {

    private TextView titleView;
    private TextView secondTitleView;

    @Override
    protected int getResId() {
        return R.layout.boss_app_item_no_unread;
    }

    @Override
    protected void inflate() {
        super.inflate();
        titleView = (TextView) findView(R.id.boss_app_title);
        secondTitleView = (TextView) findView(R.id.boss_app_second_title);
    }

    @Override
    protected void refresh(Object item) {
        // The super call must come first, because it sets the tile background from the position
        // before the texts are bound.
        super.refresh(item);
        BossItem bossItem = (BossItem) item;
        titleView.setText(bossItem.content);
        secondTitleView.setText(bossItem.subtitle);
    }

}
