/*
 * Keeps each session's draft text and extension in memory and mirrors every change to the draft
 * table. loadAll replaces both maps with the table contents. saveDraft and deleteDraft update
 * memory first, notify every listener on the calling thread, and then queue the table write on the
 * shared single executor.
 */
package im.yixin.qiye.module.session.helper;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.model.common.SessionDraft;
import im.yixin.b.qiye.model.dao.table.DraftTableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 草稿
 * 
 */
public final class DraftManager {

    /**
     * Holder idiom: the instance is created the first time InstanceHolder is accessed.
     */
    public static final class InstanceHolder {
        public final static DraftManager instance = new DraftManager();
    }

    private DraftManager() {

    }

    /**
     * Listeners learn only that some draft changed or was deleted, not which session's.
     */
    public List<DraftListener> listeners = new ArrayList<>();

    public interface DraftListener {
        public void onDraftChanged();

        public void onDraftDeleted();
    }

    private HashMap<String, String> draftContents = new HashMap<>();

    public HashMap<String, String> draftExtensions = new HashMap<>();

    /**
     * Reads memory only, so it returns null for a session without a draft or before loadAll has
     * run.
     */
    public String getDraft(String sessionId) {
        return draftContents.get(sessionId);
    }

    public void loadAll() {
        List<SessionDraft> drafts = DraftTableHelper.queryAll();
        // A null query result leaves the current maps as they are, while an empty list clears
        // them.
        if (drafts == null) {
            return;
        }

        clearAll();
        for (SessionDraft draft : drafts) {
            draftContents.put(draft.getSessionId(), draft.getDraftContent());
            draftExtensions.put(draft.getSessionId(), draft.getExtension());
        }
    }

    public void clearAll() {
        draftContents.clear();
        draftExtensions.clear();
    }

    public void saveDraft(final String sessionId, final String content, final String extension) {
        draftContents.put(sessionId, content);
        draftExtensions.put(sessionId, extension);
        // Listeners run before the table write is queued, so they see the new draft in memory even
        // if the write is still pending.
        for (DraftListener listener : listeners) {
            listener.onDraftChanged();
        }
        ExecutorManager.getInstance().singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DraftTableHelper.insert(sessionId, content, extension);
            }
        });
    }

    public void deleteDraft(final String sessionId) {
        // The content and the extension are both removed from memory.
        draftContents.remove(sessionId);
        draftExtensions.remove(sessionId);
        for (DraftListener listener : listeners) {
            listener.onDraftDeleted();
        }
        ExecutorManager.getInstance().singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DraftTableHelper.delete(sessionId);
            }
        });
    }
}
