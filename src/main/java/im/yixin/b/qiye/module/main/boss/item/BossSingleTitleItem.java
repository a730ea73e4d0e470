/*
 * Boss tile that shows only the item's content as a single title line, on top of BaseBossItem's
 * position-based rounded background. BossNullShortItem subclasses it to change the layout.
 */
package im.yixin.b.qiye.module.main.boss.item;

import android.widget.TextView;

import im.yixin.b.qiye.module.main.boss.BossItem;
import im.yixin.qiye.R;

public class BossSingleTitleItem extends BaseBossItem {

    private TextView titleView;


    @Override
    protected int getResId() {
        return R.layout.boss_app_item_null;
    }

    @Override
    protected void inflate() {
        super.inflate();
        titleView = (TextView) findView(R.id.boss_app_title);
    }

    @Override
    protected void refresh(Object item) {
        // The superclass refresh sets the corner background; this class then binds the title text.
        super.refresh(item);
        BossItem bossItem = (BossItem) item;
        titleView.setText(bossItem.content);
    }


}
