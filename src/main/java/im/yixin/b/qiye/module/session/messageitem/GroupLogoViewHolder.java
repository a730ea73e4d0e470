/*
 * Shows the group logo as a centered item. It hides both portraits, the nickname, the time and the
 * bubble background, and shifts the content left. In boss mode the logo is drawn faint.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.view.View;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.R;

/**
 * 会话窗口群logo
 */
public class GroupLogoViewHolder extends BaseMessageItem {

    private View logoView;
    /**
     * Read once when the holder is created, not on each bind.
     */
    private boolean bossMode = FNPreferences.IS_BOSS_MODE.getBoolean(false);

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.nim_message_item_group_logo;
    }

    @Override
    protected final boolean isAvatarHidden() {
        return true;
    }

    @Override
    protected final void bindViews() {
        logoView = findItemView(R.id.logo_image);
    }

    @Override
    protected final void bindContent() {
        leftPortrait.setVisibility(View.GONE);
        rightPortrait.setVisibility(View.GONE);
        nicknameText.setVisibility(View.GONE);
        contentLayout.setBackgroundResource(0);
        // The left padding is the negative of the content's current left position minus 18dp.
        // Before the first layout, getLeft() is 0, which gives -18dp.
        contentLayout.setPadding(-contentLayout.getLeft()- ScreenUtil.dpToPx(18.0f), 0, 0, 0);
        timeText.setVisibility(View.GONE);
        if(bossMode) {
            // At 0.2 alpha, the logo is drawn at one fifth opacity.
            logoView.setAlpha(0.2f);
        }
    }

    @Override
    protected final boolean isBodyCentered() {
        return true;
    }
}
