/*
 * Writes department rows to the DEPARTMENT table through AppDbProvider and reads them back as
 * Department objects. The two batch writers each open a transaction on the database returned by
 * initDb. They mark it successful only after every statement has run, and end it in finally.
 * Failures are logged and swallowed, so callers get no error signal. The visible column is the
 * shared state: insertOrUpdate keeps the value already held in DepartmentDataCache, and
 * updateDepartmentVisible rewrites it across the whole table.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Department;

import java.util.ArrayList;
import java.util.List;

public class DepartmentTableHelper {

    private static final String TAG = "DepartmentTableHelper";

    /**
     * 插入/ 更新 Department
     */
    public static void insertOrUpdate(List<Department> departments) {
        // A null or empty list returns before any database is opened or any transaction begun.
        if (departments == null || departments.isEmpty()) {
            return;
        }
        AppDbProvider appDbProvider = new AppDbProvider();
        SQLiteDatabase database = appDbProvider.initDb(MatchURI.DEPARTMENT);
        database.beginTransaction();
        try {
            for (Department department : departments) {
                Department cached = DepartmentDataCache.getInstance().getDepartment(department.getDeptId());
                // The incoming Department objects are mutated: when the cache already knows the
                // id, its visible flag replaces the incoming one before the row is written, so
                // rewriting a department keeps its current visibility.
                if (cached != null) { //数据维护中的隐藏数据 不能被覆盖
                    department.setVisible(cached.getVisible());
                }
                appDbProvider.insertOrReplace(MatchURI.DEPARTMENT, DepartmentTable.getContentValues(department));
            }
            // Reached only if every department was written without an exception; an exception
            // skips this mark and is only logged.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "insertOrUpdate " + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据部门id修改对应的隐藏状态
     *
     * @param depIds 可见的部门id
     * @param unDepIds 不可见的部门id（depIds为null时使用）
     */
    public static void updateDepartmentVisible(String[] depIds, String[] unDepIds) {
        if (depIds == null && unDepIds == null) {
            return;
        }
        AppDbProvider appDbProvider = new AppDbProvider();
        SQLiteDatabase database = appDbProvider.initDb(MatchURI.DEPARTMENT);
        database.beginTransaction();
        // One array drives the update. With depIds, every row defaults to hidden (0) and the
        // listed ids become visible (1). With depIds null, every row defaults to visible and the
        // unDepIds become hidden. Example: depIds {"a","b"} sets all rows to 0, then a and b to 1.
        int defaultVisible = depIds == null ? 1 : 0;
        int departmentVisible = depIds == null ? 0 : 1;
        String[] ids = depIds == null ? unDepIds : depIds;
        try {
            //1 先把所有部门设置为默认的可见状态
            ContentValues contentValues = new ContentValues();
            contentValues.put("visible", defaultVisible);
            // A null where clause updates every row, so this reset must run before the per-id
            // updates or it would overwrite them.
            appDbProvider.update(MatchURI.DEPARTMENT, contentValues, null, null);
            //2 再设置指定部门的可见状态
            for (int i = 0; i < ids.length; ++i) {
                ContentValues departmentValues = new ContentValues();
                departmentValues.put("visible", departmentVisible);
                appDbProvider.update(MatchURI.DEPARTMENT, departmentValues, "departmentId=?", new String[]{ids[i]});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "updateDepartmentVisible " + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 查询所有的department
     */
    public static List<Department> getDepartments() {
        AppDbProvider appDbProvider = new AppDbProvider();
        Cursor cursor = appDbProvider.query(MatchURI.DEPARTMENT, DepartmentTable.selections, null, null, null);
        List<Department> departmentList = new ArrayList<>();
        try {
            // A null cursor yields an empty list, and an exception mid-read returns the
            // departments read so far.
            while (cursor != null && cursor.moveToNext()) {
                Department department = new Department();
                department.setDeptId(cursor.getString(cursor.getColumnIndex("departmentId")));
                department.setName(cursor.getString(cursor.getColumnIndex("name")));
                department.setDepth(cursor.getInt(cursor.getColumnIndex("depth")));
                department.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
                department.setUserNum(cursor.getInt(cursor.getColumnIndex("userNum")));
                department.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                department.setState(cursor.getInt(cursor.getColumnIndex("state")));
                department.setTimetag(cursor.getLong(cursor.getColumnIndex("timetag")));
                department.setVisible(cursor.getInt(cursor.getColumnIndex("visible")));
                departmentList.add(department);
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getSimpleContactsList  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return departmentList;
    }
    /**
     * Close failures are logged rather than thrown, so the caller's finally block cannot fail.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "closeCursor  " + e.getMessage());
            }
        }
    }
}
