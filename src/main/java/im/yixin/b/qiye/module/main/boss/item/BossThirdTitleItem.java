/*
 * Boss tile with up to three text lines and a right-side tip. A "workcircle" item with extra text
 * is measured once layout finishes. If the formatted string fits the third line it is shown with
 * the tip hidden; otherwise the raw extra text is shown with the tip visible. Other items show
 * extra directly, or hide the third line when extra is empty. refresh stores the measured width
 * and both strings in fields that the layout listener reads.
 */
package im.yixin.b.qiye.module.main.boss.item;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import im.yixin.b.qiye.module.main.boss.BossItem;
import im.yixin.qiye.R;

public class BossThirdTitleItem extends BaseBossItem {
    private TextView titleView;
    private TextView secondTitleView;
    private TextView thirdTitleView;
    private TextView rightTipView;

    @Override
    protected int getResId() {
        return R.layout.boss_app_item;
    }

    @Override
    protected void inflate() {
        super.inflate();
        titleView = (TextView) findView(R.id.boss_app_title);
        secondTitleView = (TextView) findView(R.id.boss_app_second_title);
        thirdTitleView = (TextView) findView(R.id.boss_app_third_title);
        rightTipView = (TextView) findView(R.id.right_tip);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        ViewTreeObserver vto = thirdTitleView.getViewTreeObserver();
        // A recycled holder may still have a listener pending from its previous item, so it is
        // removed before rebinding.
        vto.removeGlobalOnLayoutListener(layoutListener);
        BossItem bossItem = (BossItem) item;
        rightTipView.setVisibility(View.GONE);
        titleView.setText(bossItem.content);
        secondTitleView.setText(bossItem.subtitle);
        // Cleared and the tip hidden first, so stale text from the previous item never shows.
        thirdTitleView.setText("");
        if (TextUtils.isEmpty(bossItem.extra)) {
            thirdTitleView.setVisibility(View.GONE);
        } else {
            if (!bossItem.title.equals("workcircle")) {
                thirdTitleView.setText(bossItem.extra);
                thirdTitleView.setVisibility(View.VISIBLE);
            } else {
                //工作圈：布局完成后根据文字宽度决定显示格式化文字还是原文
                thirdTitleText = context.getString(R.string.worksns_update_state, bossItem.extra);
                TextPaint textPaint = thirdTitleView.getPaint();
                // The formatted string is measured with the view's own paint, so it can be
                // compared with the view's measured pixel width after layout.
                thirdTitleWidth = textPaint.measureText(thirdTitleText);
                // INVISIBLE keeps the view in layout so it gets a measured width, while nothing is
                // drawn until the listener picks the text.
                thirdTitleView.setVisibility(View.INVISIBLE);
                thirdTitleOriginal = bossItem.extra;
                vto.addOnGlobalLayoutListener(layoutListener);
            }
        }

    }

    /**
     * Runs once per registration, because it removes itself first. When the formatted text is at
     * least as wide as the view, the original text and the tip are used instead.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            thirdTitleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (thirdTitleWidth >= thirdTitleView.getMeasuredWidth()) {
                rightTipView.setVisibility(View.VISIBLE);
                thirdTitleView.setText(thirdTitleOriginal);
            } else {
                rightTipView.setVisibility(View.GONE);
                thirdTitleView.setText(thirdTitleText);
            }
            thirdTitleView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Written by refresh right before the listener is registered, and read only by the listener.
     */
    float thirdTitleWidth;
    String thirdTitleText;
    String thirdTitleOriginal;
}
