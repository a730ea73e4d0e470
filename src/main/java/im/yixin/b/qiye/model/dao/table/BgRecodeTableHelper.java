/*
 * Loads, adds, deletes and updates BgRecord rows in the bgrecordes table through AppDbProvider
 * under MatchURI.BGRECORD. Reads copy each column into a BgRecord field by column name. Writes
 * reuse BgRecordTable.getContentValuesByRecord, so both sides must match the table's columns.
 * Delete and update find the row by the record's id. Every method catches its exceptions: the read
 * returns the rows it got so far, and the writes log through LogUtil.logTrace. Writes given a null
 * record do nothing.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.network.bgexec.BgRecord;

import java.util.ArrayList;

public class BgRecodeTableHelper {

    /**
     * 获取所有的记录
     */
    public ArrayList<BgRecord> getAllRecords() {
        Cursor cs = null;
        AppDbProvider provider = new AppDbProvider();
        ArrayList<BgRecord> out = new ArrayList<BgRecord>();

        try {
            cs = provider.query(MatchURI.BGRECORD, BgRecordTable.selections, null, null, null);
            // A null cursor skips the loop, so the result is an empty list.
            while (cs != null && cs.moveToNext()) {
                BgRecord item = new BgRecord();
                // Columns are found by name, so the order in BgRecordTable.selections does not
                // matter, but each column read here must be in that projection.
                item.id = cs.getInt(cs.getColumnIndex(BgRecordTable.Columns._ID));
                item.address = cs.getString(cs.getColumnIndex(BgRecordTable.Columns.ADDRESS));
                item.cmd = cs.getInt(cs.getColumnIndex(BgRecordTable.Columns.CMD));
                item.body = cs.getString(cs.getColumnIndex(BgRecordTable.Columns.BODY));
                item.addTimes = cs.getInt(cs.getColumnIndex(BgRecordTable.Columns.ADDTIMES));
                item.intervalTimes = cs.getInt(cs.getColumnIndex(BgRecordTable.Columns.INTERVALTIMES));
                item.totalTimes = cs.getInt(cs.getColumnIndex(BgRecordTable.Columns.TOTALTIMES));
                item.extraStr = cs.getString(cs.getColumnIndex(BgRecordTable.Columns.EXTRASTR));
                item.createTime = cs.getLong(cs.getColumnIndex(BgRecordTable.Columns.CREATE_TIME));
                item.createTransKey = cs.getString(cs.getColumnIndex(BgRecordTable.Columns.CREATE_TRANS_KEY));

                out.add(item);
            }
        } catch (Exception e) {
            // 读取失败时返回已读到的记录
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return out;
    }


    /**
     * 新增后台记录
     */
    public void addSingleRecord(BgRecord r) {
        if (r == null) {
            return;
        }
        AppDbProvider provider = new AppDbProvider();
        try {
            // The values carry no _ID, so the database gives the row a new autoincrement id. r.id
            // is not set here, while delete and update below match on r.id.
            provider.insert(MatchURI.BGRECORD,  BgRecordTable.getContentValuesByRecord(r));
        } catch (Exception e) {
           LogUtil.logTrace("db", "add SingleRecord error:" + e.getMessage());
        }
    }

    /**
     * 删除某条唯一记录
     */
    public void deleteSingleRecord(BgRecord r) {
        if (r == null) {
            return;
        }
        AppDbProvider provider = new AppDbProvider();
        try {
            // The id is bound as text, so id 5 becomes "5" in the _ID = ? match.
            provider.delete(MatchURI.BGRECORD, BgRecordTable.Columns._ID + " = ?",
                    new String[]{String.valueOf(r.id)});
        } catch (Exception e) {
            LogUtil.logTrace("db", "delete SingleRecord error, exception=" + e.getMessage());
        }
    }

    /**
     * 更新某条唯一记录
     */
    public void updateSingleRecord(BgRecord r) {
        if (r == null) {
            return;
        }
        AppDbProvider provider = new AppDbProvider();
        try {
            // Overwrites every mapped column of the row with the same _ID; the _ID itself is not
            // part of the values and does not change.
            provider.update(MatchURI.BGRECORD, BgRecordTable.getContentValuesByRecord(r), BgRecordTable.Columns._ID + " = ?",
                    new String[]{String.valueOf(r.id)});
        } catch (Exception e) {
            LogUtil.logTrace("db", "update SingleRecord error, exception=" + e.getMessage());
        }
    }

}
