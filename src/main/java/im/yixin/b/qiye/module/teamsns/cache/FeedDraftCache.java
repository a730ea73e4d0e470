package im.yixin.b.qiye.module.teamsns.cache;

import android.content.Context;
import android.content.SharedPreferences;

import im.yixin.b.qiye.model.core.UserSession;

/**
 * Drafts of team feeds not yet posted, kept per account by draft id. A draft is dropped once its
 * feed is posted.
 */
public class FeedDraftCache {

    private static final FeedDraftCache sInstance = new FeedDraftCache();

    public static FeedDraftCache getInstance() {
        return sInstance;
    }

    private FeedDraftCache() {
    }

    private SharedPreferences prefs() {
        return UserSession.getContext().getSharedPreferences("teamsns_feed_drafts_" + UserSession.getAccount(),
                Context.MODE_PRIVATE);
    }

    /**
     * Removes the draft; with sync the removal is written before returning.
     */
    public void deleteDraft(int draftId, boolean sync) {
        SharedPreferences.Editor editor = prefs().edit().remove(String.valueOf(draftId));
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
