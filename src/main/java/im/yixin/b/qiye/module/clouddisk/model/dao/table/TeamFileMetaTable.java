/*
 * Defines the team_file_meta table and creates it during database upgrades. The table stores
 * metadata for the files and directories of teams, with one row per file id and version.
 */
package im.yixin.b.qiye.module.clouddisk.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.table.SQLTable;

public class TeamFileMetaTable extends SQLTable {
    @Override
    public String getName() {
        return "team_file_meta";
    }

    @Override
    public String createTable() {
        // The composite primary key (_id, version) lets several versions of one file live side by
        // side as separate rows. parent_id defaults to 0, and is_deleted, is_dirty and
        // is_downloaded default to 0 when no value is supplied.
        return "create table if not exists " + getName()
                + " ( "
                + "_id long, "
                + "group_id varchar(128) not null, "
                + "parent_id long default 0, "
                + "file_name varchar(256) not null, "
                + "is_directory boolean not null, "
                + "create_time long, "
                + "modify_time long, "
                + "last_update_time long, "
                + "version integer not null, "
                + "size long, "
                + "children_num long, "
                + "directory_num long, "
                + "creator varchar(128) not null, "
                + "modifier varchar(128) not null, "
                + "last_updater varchar(128) not null, "
                + "domain int default 1, "
                + "comments_num int, "
                + "is_deleted boolean not null default 0, "
                + "is_dirty boolean not null default 0, "
                + "is_downloaded boolean not null default 0, "
                + "transmit_id varchar(128) not null default '', "
                + " primary key(_id,version) "
                + ")";
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("team_file_meta_table: onUpgrade == " + oldVersion);
        // Runs for old versions up to 7; the "if not exists" in the create statement makes
        // repeating it harmless.
        if (oldVersion <= 7) {
            database.execSQL(createTable());
        }
    }
}
