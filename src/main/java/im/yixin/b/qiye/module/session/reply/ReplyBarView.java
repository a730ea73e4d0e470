/*
 * Holds the views of a reply bar and the id, user and text of the message being replied to in one
 * session. A click on the bar goes to an optional listener. clear drops the session's draft from
 * both the in-memory cache and the database, then hides the bar.
 */
package im.yixin.b.qiye.module.session.reply;

import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.session.reply.data.ReplyCache;
import im.yixin.b.qiye.module.session.reply.db.ReplyDraftDao;

/**
 * 消息回复条
 */
public final class ReplyBarView implements View.OnClickListener {
    public ConstraintLayout rootLayout;
    public TextView nameText;
    public TextView contentText;

    private View.OnClickListener clickListener;

    public String sessionKey;
    public String repliedMsgId;
    public String repliedUserId;
    public String repliedContent;

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void clear() {
        ReplyCache cache = ReplyCache.ReplyCacheHolder.getInstance();
        // With an empty session key no draft is removed, but the bar is still hidden.
        if (!TextUtils.isEmpty(sessionKey)) {
            cache.drafts.remove(sessionKey);
            ReplyDraftDao.deleteDraft(sessionKey);
        }
        rootLayout.setVisibility(View.GONE);
    }
}
