/*
 * Defines the reply draft table, keyed by session_key with one text column each for the replied
 * message's id, content and user id. It also turns a draft into ContentValues for that table.
 */
package im.yixin.b.qiye.module.session.reply.db;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.model.dao.table.SQLTable;
import im.yixin.b.qiye.module.session.reply.model.RepliedMessage;

/**
 * 消息回复草稿DB表
 */
public final class ReplyDraftTable extends SQLTable {
    @Override
    public String getName() {
        return "reply_msg_draft";
    }

    @Override
    public String createTable() {
        return new StringBuilder()
                .append("create table if not exists ").append(getName())
                .append(" (session_key varchar primary key,")
                .append("replied_msg_id varchar,")
                .append("replied_msg_content varchar,")
                .append("replied_msg_user_id varchar);")
                .toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade only runs the create statement, which leaves an existing table untouched
        // because of if not exists.
        sqLiteDatabase.execSQL(createTable());
    }

    /**
     * repliedMessage must be non-null; its field c is not stored, so it is lost on a save and load
     * round trip.
     */
    public static ContentValues toContentValues(String key, RepliedMessage repliedMessage) {
        ContentValues cv = new ContentValues();
        cv.put("session_key", key);
        cv.put("replied_msg_id", repliedMessage.d);
        cv.put("replied_msg_user_id", repliedMessage.a);
        cv.put("replied_msg_content", repliedMessage.b);
        return cv;
    }
}
