/*
 * Centred logo row: it hides the portraits, nickname, time and bubble, and picks the logo by
 * session id.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.R;

public class BizNewsLogoItem extends BaseMessageItem {
    private ImageView logoImage;
    /**
     * Read once when the item is created, so a later preference change affects only newly created
     * items.
     */
    private boolean bossMode = FNPreferences.IS_BOSS_MODE.getBoolean(false);

    @Override
    public final void bindViews() {
        logoImage = findItemView(R.id.logo_image);
    }

    @Override
    public final void bindContent() {
        leftPortrait.setVisibility(View.GONE);
        rightPortrait.setVisibility(View.GONE);
        nicknameText.setVisibility(View.GONE);
        contentLayout.setBackgroundResource(0);
        // Left padding becomes negative to pull the logo left. Example: with getLeft() 40 and
        // dpToPx(18) returning 54, the padding is -94.
        contentLayout.setPadding(-contentLayout.getLeft() - ScreenUtil.dpToPx(18.0f), 0, 0, 0);
        timeText.setVisibility(View.GONE);
        if (TextUtils.equals("7", message.getSessionId())) {
            logoImage.setImageResource(R.drawable.ic_session_hint_logo);
        } else {
            logoImage.setImageResource(R.drawable.biz_news_logo);
        }
        // In boss mode the logo is drawn at 20% opacity.
        if (bossMode) logoImage.setAlpha(0.2f);
    }

    @Override
    public final int getBodyLayoutRes() {
        return R.layout.nim_message_item_biz_news_logo;
    }

    @Override
    protected final boolean isBodyCentered() {
        return true;
    }
}
