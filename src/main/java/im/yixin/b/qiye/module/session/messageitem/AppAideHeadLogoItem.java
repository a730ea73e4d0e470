/*
 * Renders a chat row that shows only a centred logo image. bindViews looks up the logo, and
 * bindContent hides the portraits, nickname and time and clears the bubble background that other
 * rows show.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.view.View;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.R;

/**
 * Logo & 官方帐号
 */

public class AppAideHeadLogoItem extends BaseMessageItem {

    private View logoImage;

    // 老板模式
    private boolean isBossMode = FNPreferences.IS_BOSS_MODE.getBoolean(false);

    @Override
    protected final void bindViews() {
        logoImage = findItemView(R.id.logo_image);
    }

    @Override
    protected final void bindContent() {
        // remove portraits
        leftPortrait.setVisibility(View.GONE);
        rightPortrait.setVisibility(View.GONE);

        // remove nickname
        nicknameText.setVisibility(View.GONE);

        // content layout background
        contentLayout.setBackgroundResource(0);
        // The negative left padding equals the content's left edge plus 18dp, so the logo is
        // pulled left past the offset the layout gives the bubble.
        contentLayout.setPadding((-contentLayout.getLeft() - ScreenUtil.dpToPx(18)), 0, 0, 0);

        // remove time
        timeText.setVisibility(View.GONE);

        // boss mode
        if (isBossMode) {
            // Boss mode is read from preferences once, when the item is created; when it is on,
            // the logo is drawn at 20% opacity.
            logoImage.setAlpha(0.2f);
        }
    }

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.nim_message_item_appaide_head_logo;
    }

    @Override
    protected final boolean isBodyCentered() {
        return true;
    }

}
