/*
 * Base class for favorites list rows. Subclasses supply a layout id and extend inflate and
 * refresh, calling super first, so the avatar, sender name and date views are bound and filled
 * before their own content. getFavor casts the bound item to FavorModel, and getAttach hands that
 * model to FavorHelper to get the typed attachment each subclass renders. Every refresh therefore
 * needs the data to be a FavorModel, or the cast in getFavor throws ClassCastException.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

/**
 * @描述 收藏项，基类ViewHolder
 */
public abstract class BaseViewHolder extends ItemViewHolder {
    private static final String TAG = "BaseViewHolder";
    protected TextView tvDate;
    protected TextView tvUserName;
    protected HeadImageView avatar;

    /**
     * CallSuper because subclass refresh code writes to these three views. The row background
     * selector is also set here, once per inflate.
     */
    @CallSuper
    @Override
    protected void inflate() {
        this.avatar = (HeadImageView) findView(R.id.avatar);
        this.tvUserName = (TextView) findView(R.id.user_name);
        this.tvDate = (TextView) findView(R.id.date);
        view.setBackgroundResource(R.drawable.selector_favor_item);
    }

    @CallSuper
    @Override
    protected void refresh(Object data) {
        final FavorModel favor = getFavor(data);
        String date = DateUtil.formatDayLabel(favor.getCreateTime());
        tvDate.setText(date);
        tvDate.setVisibility(View.VISIBLE);
        String name;
        // Special accounts take both name and icon from SpecialContactEnum. Others load the avatar
        // at the favor avatar size, and the name is the group's name when the favor came from a
        // group that TeamCache knows, that the user belongs to, and that has a non-empty name;
        // every other case falls back to the sender's contact name.
        if (SpecialContactEnum.isSpecialAccount(favor.getFromUid())) {
            name = SpecialContactEnum.getSpecialContactByUid(favor.getFromUid()).getName();
            // Clearing first removes any drawable already on the view before the fixed icon
            // resource is applied.
            avatar.setImageDrawable(null);
            avatar.setImageResource(SpecialContactEnum.getSpecialContactByUid(favor.getFromUid()).getIcon());
        } else {
            int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_in_favor);
            avatar.loadAvatar(favor.getFromUid(), avatarSize);
            if (!TextUtils.isEmpty(favor.getFromGid())) {
                Team t = TeamCache.getInstance().getTeam(favor.getFromGid());
                if (t != null && t.isMyTeam() && !TextUtils.isEmpty(t.getName())) {
                    name = t.getName();
                } else {
                    name = ContactsDataCache.getInstance().getContactName(favor.getFromUid());
                }
            } else {
                name = ContactsDataCache.getInstance().getContactName(favor.getFromUid());
            }
        }
        tvUserName.setText(name);
    }


    protected FavorModel getFavor(Object data) {
        return (FavorModel) data;
    }

    /**
     * The caller picks T through the variable it assigns to or an explicit type argument, so it
     * must match what FavorHelper returns for this favor's kind.
     */
    protected <T> T getAttach(Object data) {
        return FavorHelper.getAttach(getFavor(data));
    }
}
