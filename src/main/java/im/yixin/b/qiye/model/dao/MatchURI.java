/*
 * Ties each logical table to the database that holds it. AppDatabaseHelper.initApp registers every
 * entry's table with its database, and AppDbProvider reads both the table and the database from
 * the entry on each call, opening the database through db.tDb. Each constant builds its table
 * object once, and every caller shares that object. DRAFT is the only entry in DB.BASE; all the
 * others are in DB.FL, so whether they are opened by initApp or by initForAccount depends on FL's
 * isAccountDir flag.
 */
package im.yixin.b.qiye.model.dao;

import im.yixin.b.qiye.model.dao.db.DB;
import im.yixin.b.qiye.model.dao.table.AppAideTable;
import im.yixin.b.qiye.model.dao.table.AtListTable;
import im.yixin.b.qiye.model.dao.table.BgRecordTable;
import im.yixin.b.qiye.model.dao.table.ContactTable;
import im.yixin.b.qiye.model.dao.table.DepartmentTable;
import im.yixin.b.qiye.model.dao.table.DraftTable;
import im.yixin.b.qiye.model.dao.table.EmailTable;
import im.yixin.b.qiye.model.dao.table.FavorTable;
import im.yixin.b.qiye.model.dao.table.LabelTable;
import im.yixin.b.qiye.model.dao.table.NoticeTable;
import im.yixin.b.qiye.model.dao.table.RecentSortTable;
import im.yixin.b.qiye.model.dao.table.SQLTable;
import im.yixin.b.qiye.model.dao.table.SessionExitTimestampTable;
import im.yixin.b.qiye.model.dao.table.StickersCollectionTable;
import im.yixin.b.qiye.model.dao.table.TaskMessageTable;
import im.yixin.b.qiye.model.dao.table.TaskTable;
import im.yixin.b.qiye.model.dao.table.TeamNoticeTable;
import im.yixin.b.qiye.model.dao.table.UrgeTable;
import im.yixin.b.qiye.model.dao.table.VoiceTransTable;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamExtTable;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamFileMetaTable;
import im.yixin.b.qiye.module.session.reply.db.ReplyDraftTable;

public enum MatchURI {

    // URL定义
    DRAFT(new DraftTable(), DB.BASE),
    CONTACT(new ContactTable(), DB.FL),
    DEPARTMENT(new DepartmentTable(), DB.FL),
    TEAMNOTICE(new TeamNoticeTable(), DB.FL),
    ATLIST(new AtListTable(), DB.FL),
    RECENTSORT(new RecentSortTable(), DB.FL),
    APPAIDE(new AppAideTable(), DB.FL),
    NOTICE(new NoticeTable(), DB.FL),
    EMAIL(new EmailTable(), DB.FL),
    STICKERS_COLLECTION(new StickersCollectionTable(), DB.FL),
    VOICE_TRANS(new VoiceTransTable(), DB.FL),
    BGRECORD(new BgRecordTable(), DB.FL),

    FAVOR(new FavorTable(), DB.FL),

    TEAM_EXT(new TeamExtTable(), DB.FL),
    TEAM_FILE_META(new TeamFileMetaTable(), DB.FL),

    TASKS(new TaskTable(), DB.FL),
    LABELS(new LabelTable(), DB.FL),
    TASK_UNREAD_MESSAGES(new TaskMessageTable(), DB.FL),
    SESSION_EXIT_TIMESTAMP(new SessionExitTimestampTable(), DB.FL), // 记录退出群或者解散群的时间戳

    TEAM_MSG_REPLY_DRAFT(new ReplyDraftTable(), DB.FL),
    URGE(new UrgeTable(), DB.FL);


    /**
     * Both fields are public and not final, so assigning to them changes the routing for every
     * caller that uses the constant.
     */
    public SQLTable table;
    public DB db;

    /**
     * The TDatabase is reached through db.tDb.
     */
    MatchURI(SQLTable table, DB db) {
        // The table passed here is the one AppDbProvider calls; the null checks there only matter
        // if a null table is assigned.
        this.table = table;
        this.db = db;
    }
}
