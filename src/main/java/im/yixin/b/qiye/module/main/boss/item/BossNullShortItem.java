/*
 * Boss tile that reuses BossSingleTitleItem's binding with a shorter layout.
 */
package im.yixin.b.qiye.module.main.boss.item;

import im.yixin.qiye.R;

public class BossNullShortItem extends BossSingleTitleItem {


    @Override
    protected int getResId() {
        return R.layout.boss_app_item_null_short;
    }




}
