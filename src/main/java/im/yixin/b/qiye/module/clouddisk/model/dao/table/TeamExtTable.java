/*
 * Defines the team_ext table and creates it during database upgrades. The table has one row per
 * team, keyed by the text _id, and holds the time and id of that team's last file update.
 */
package im.yixin.b.qiye.module.clouddisk.model.dao.table;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.table.SQLTable;

public class TeamExtTable extends SQLTable {
    @Override
    public String getName() {
        return "team_ext";
    }

    @Override
    public String createTable() {
        return "create table if not exists " + getName()
                + " ( "
                + "_id varchar(256) not null primary key, "
                + "files_last_update_time long, "
                + "files_last_update_id long "
                + ")";
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogUtil.logBaseInfo("team_ext_table: onUpgrade == " + oldVersion);
        // Because of "if not exists", this runs harmlessly for any old version at or below 7, even
        // if the table is already there.
        if (oldVersion <= 7) {
            database.execSQL(createTable());
        }
    }
}
