/*
 * Opens the favorites list from a chat's plus menu. It passes an empty message that carries only
 * the session id, session type and current time as the list page's context.
 */
package im.yixin.b.qiye.module.session.actions;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.module.favor.activity.FavorListActivity;
import im.yixin.qiye.R;

/**
 * 我的收藏
 */
public final class FavoriteAction extends InputAction {


    public FavoriteAction() {
        super(R.drawable.selector_favor, R.string.favor);
    }

    @Override
    public final void onClick() {
        IMMessage message = MessageBuilder.createEmptyMessage(session.sessionId, session.sessionType, System.currentTimeMillis());
        FavorListActivity.start(session.activity, FavorListActivity.ParentPage.Message, message);

    }


}
