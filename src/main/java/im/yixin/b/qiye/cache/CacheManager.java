/*
 * Clears and reloads the in-memory caches tied to the signed-in user: drafts, mentions, urge
 * records, stickers, task data, teams, departments, contacts and the contact tree. rebuildCaches
 * always calls clearCaches first, so stale entries are gone before each cache reloads, and it
 * builds the contact tree on a background executor. clearCaches also drops image memory and the
 * reply and session-time maps, which the rebuild does not reload.
 */
package im.yixin.b.qiye.cache;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.model.dao.table.AtListTableHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.qiye.module.session.helper.DraftManager;
import im.yixin.qiye.module.session.helper.MentionCache;
import im.yixin.b.qiye.module.session.reply.data.ReplyCache;
import im.yixin.b.qiye.module.session.state.SessionTimeCache;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.MessageManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;

public class CacheManager {
    /**
     * ******************************* 缓存 **************************************
     */
    public static void rebuildCaches() {
        // Clearing first keeps a rebuild from mixing new data with leftovers from a previous load.
        clearCaches();

        DraftManager.InstanceHolder.instance.loadAll();
        MentionCache mentionCache = MentionCache.getInstance();
        mentionCache.mentionsBySession.clear();
        // The map is replaced by a fresh query result instead of being filled in place, so any
        // code still holding the old map reference keeps the cleared one.
        mentionCache.mentionsBySession = AtListTableHelper.queryAll();
        UrgeManager.getInstance().init();

        // 贴图缓存
        StickerManager.getInstance().buildCache();

        // 任务小秘书缓存
        TasksManager.getInstance().buildCache();
        LabelsManager.getInstance().buildCache();
        MessageManager.getInstance().buildCache();

        // 群组缓存
        TeamCache.getInstance().loadTeamList();

        // 联系人(数据库高频访问)缓存
        DepartmentDataCache.getInstance().buildCache();
        ContactsDataCache.getInstance().buildCache();

        // 联系人(递归树结构) 缓存
        ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ContactTreeCache.getInstance().buildTree();
            }
        });
    }

    public static void clearCaches() {
        ImageHelper.clearMemory();

        // 贴图缓存
        StickerManager.getInstance().clear();

        // clear im cache
        MentionCache.getInstance().mentionsBySession.clear();
        UrgeManager.getInstance().clearRecords();
        DraftManager.InstanceHolder.instance.clearAll();

        // 任务小秘书缓存
        TasksManager.getInstance().clear();
        LabelsManager.getInstance().clear();
        MessageManager.getInstance().clear();

        // clear team cache
        TeamCache teamCache = TeamCache.getInstance();
        teamCache.teams.clear();
        teamCache.members.clear();

        // clear user cache
        DepartmentDataCache.getInstance().clear();
        ContactsDataCache.getInstance().clear();
        ContactTreeCache.getInstance().clear();

        // SessionHelper
        ReplyCache.ReplyCacheHolder.getInstance().drafts.clear();
        SessionTimeCache.SessionTimeCacheHolder.getInstance().lastTimes.clear();
    }
}
