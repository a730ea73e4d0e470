/*
 * Reads and writes contact rows in the contact table through AppDbProvider. It turns server sync
 * responses into inserts, updates and deletes, and turns query cursors back into Contact objects
 * or tree Nodes. Several rows can share one guid, each with its own departmentId and state;
 * readers order or filter by guid and fold consecutive rows into one Contact with a DepInfo list
 * via fillSimpleContact or fillContact. Multi-row writes open a transaction on the database from
 * initDb and commit only if the loop finishes; exceptions are logged, never rethrown. The static
 * listener is notified after a sync and after per-guid flag or remark edits.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.network.http.res.ContactResInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoListResInfo;
import im.yixin.b.qiye.network.http.res.UserResInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人表操作工具类，多条数据操作使用事务
 */

public class ContactTableHelper {

    private static final String TAG = "ContactTableHelper";

    /**
     * Single process-wide listener: setting a new one replaces the old, and while it is null the
     * write methods skip notification.
     */
    private static ContactUpdateListener contactUpdateListener;

    public static void setContactUpdateListener(ContactUpdateListener listener) {
        contactUpdateListener = listener;
    }

    /**
     * Callbacks fired after writes: onUpdate after a sync response is applied, onUpdateByGuid
     * after an often-flag or remark change for that guid.
     */
    public interface ContactUpdateListener {
        void onUpdate();

        void onUpdateByGuid(String guid);

        void onUpdateByUid(String userId);
    }

    /**
     * 更新通讯录信息
     */
    public static void updateUserContact(GetUserInfoListResInfo resInfo, boolean isAllContacts) {
        List<UserResInfo> users = resInfo.getUl();
        List<ContactResInfo> contacts = resInfo.getCl();
        // Returns without touching the database or the listener only when both lists are null or
        // empty; one non-empty list is enough to proceed.
        if ((users == null || users.size() == 0) && (contacts == null || contacts.size() == 0)) {
            return;
        }

        long start = System.currentTimeMillis();

        // A full sync writes only the contact list and ignores users. An incremental sync applies
        // contacts first, then user details, so user fields land on rows the contact pass has just
        // written. Both paths pass visible as 0.
        if (isAllContacts) {
            replaceContactInfos(contacts, 0);
        } else {
            insertOrUpdateContactInfos(contacts, 0);
            updateUserInfos(users);
        }


        // Fires once after both passes, even if a pass rolled back, because those failures are
        // only logged.
        if (contactUpdateListener != null)
            contactUpdateListener.onUpdate();

        LogUtil.logVerbose(TAG, String.format("updateUserContact spend time %d ms", (System.currentTimeMillis() - start)));

    }

    /**
     * Entries with status 2 are deleted by matching getI() against guid; every other entry updates
     * rows whose userId equals getI(). Nothing is inserted here, so a user with no existing row
     * changes nothing.
     */
    private static void updateUserInfos(List<UserResInfo> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);

        List<String> delUsers = new ArrayList<String>();
        List<UserResInfo> updateUsers = new ArrayList<>();
        for (UserResInfo item : users) {
            if (item.getS() == 2) {
                delUsers.add(item.getI());
            } else {
                updateUsers.add(item);
            }
        }

        // Deletes run before updates inside one transaction; any exception skips
        // setTransactionSuccessful, so endTransaction rolls back both.
        db.beginTransaction();
        try {
            if (delUsers.size() > 0) {
                deleteByColumnValues(provider, "guid", delUsers);

            }

            if (updateUsers.size() > 0) {
                ContentValues values = new ContentValues();
                // One ContentValues and one argument array are reused for every row; the argument
                // slot is overwritten before each update call.
                String[] whereArgs = new String[1];
                for (UserResInfo item : updateUsers) {
                    whereArgs[0] = item.getI();
                    provider.update(MatchURI.CONTACT, ContactTable.getUserInfoContentValues(values, item), "userId=?", whereArgs);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "updateUserInfos:" + e.getMessage());
        } finally {
            db.endTransaction();
        }


    }


    /**
     * 更新或插入联系人信息（1、有则更新  2、无则插入 3、删除）
     */
    public static void insertOrUpdateContactInfos(List<ContactResInfo> contacts, int visible) {
        if (contacts == null || contacts.size() <= 0)
            return;

        // Zero means the contact list has never been synced, which lets the loop skip the per-row
        // existence query and go straight to insertOrReplace.
        long lastUpdateTime = FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0l);

        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);

        List<String> delContacts = new ArrayList<String>();
        List<ContactResInfo> updateContacts = new ArrayList<>();
        // Status 2 marks a removal keyed by contactId; every other entry is upserted.
        for (ContactResInfo item : contacts) {
            if (item.getS() == 2) {
                delContacts.add(item.getC());
            } else {
                updateContacts.add(item);
            }
        }

        db.beginTransaction();
        try {
            if (delContacts.size() > 0) {
                deleteByColumnValues(provider, "contactId", delContacts);
            }

            if (updateContacts.size() > 0) {
                // One ContentValues is handed to the builder for every row.
                ContentValues values = new ContentValues();
                for (int i = 0; i < updateContacts.size(); i++) {
                    ContactResInfo item = updateContacts.get(i);
                    // 未同步过通讯录时,只执行insert操作
                    if (lastUpdateTime != 0 && hasContactByContactId(
                            item.getC())) {
                        // For an existing row the update variant of the values is built (last
                        // argument true) and applied by contactId; otherwise the insert variant
                        // (false) goes through insertOrReplace.
                        provider.update(MatchURI.CONTACT, ContactTable.getContactInfoContentValues(values, item, visible, true), "contactId=?", new String[]{item.getC()});
                    } else {
                        ContentValues insertValues = ContactTable.getContactInfoContentValues(values, item, visible, false);
                        provider.insertOrReplace(MatchURI.CONTACT, insertValues);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "insertOrUpdateContactInfos:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 直接替换全部的联系人表
     */
    public static void replaceContactInfos(List<ContactResInfo> contacts, int visible) {
        // Each entry is written with insertOrReplace in one transaction. The table is not cleared
        // first, so rows missing from the list remain. Status-2 entries are written like any
        // other. contacts must not be null.
        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (int i = 0; i < contacts.size(); i++) {
                ContentValues insertValues = ContactTable.getContactInfoContentValues(values, contacts.get(i), visible, false);
                provider.insertOrReplace(MatchURI.CONTACT, insertValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "replaceContactInfos:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Keyed by contactId: each Contact updates its existing row or is written with a plain insert,
     * costing one existence query per item. A null list is ignored; an empty one opens and commits
     * an empty transaction.
     */
    public static void insertOrUpdate(List<Contact> contactInfoList) {
        if (contactInfoList == null) {
            return;
        }
        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);
        db.beginTransaction();
        try {
            for (Contact info : contactInfoList) {
                if (hasContactByContactId(info.getContactId())) {
                    provider.update(MatchURI.CONTACT, ContactTable.getContactAllContentValues(info), "contactId=?", new String[]{info.getContactId()});
                } else {
                    provider.insert(MatchURI.CONTACT, ContactTable.getContactAllContentValues(info));
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "insertOrUpdate:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 按照userid 更新信息
     */
    public static void updateUserByUserId(Contact userInfo) {
        // A single update without a transaction or listener call; a null Contact is ignored.
        if (userInfo == null) {
            return;
        }
        AppDbProvider provider = new AppDbProvider();
        try {
            ContentValues values = ContactTable.getContactContentValues(userInfo);
            provider.update(MatchURI.CONTACT, values, "userId=?", new String[]{userInfo.getUserId()});
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "updateUserByUserId:" + e.getMessage());
        }
    }


    /**
     * 根据contactId判断是否包含记录
     */
    public static boolean hasContactByContactId(String contactId) {
        AppDbProvider provider = new AppDbProvider();
        // Only contactId is projected because only the row count matters.
        Cursor cursor = provider.query(MatchURI.CONTACT, new String[]{"contactId"}, "contactId=?", new String[]{contactId}, null);
        try {
            // A failure here, including a null cursor, is logged and reported as false, so callers
            // such as insertOrUpdate take the insert path.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "hasContactByContactId:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * 获取已经激活的联系人列表
     */
    public static List<Contact> getSimpleContactsList() {

        AppDbProvider provider = new AppDbProvider();
        // Only rows that carry a userId are read.
        String selection = "userId IS NOT NULL";

        // Ordering by guid keeps all rows of one person adjacent, which fillSimpleContact needs to
        // merge them; with another order the same person would be split into several Contacts.
        String order = "guid DESC";

        Cursor cursor = provider.query(MatchURI.CONTACT, ContactTable.simpleSelections, selection, null, order);

        List<Contact> contacts = new ArrayList<>();//用于存储分组信息查询出后的用户列表
        Contact user = null;

        try {
            while (cursor != null && cursor.moveToNext()) {
                user = fillSimpleContact(cursor, contacts, user);
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getSimpleContactsList:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return contacts;
    }

    /**
     * 获取常用联系人列表
     */
    public static final List<Contact> getOftenContacts() {
        // Only rows flagged isoften=1 are read, so DepInfos come only from flagged rows.
        String selection = "isoften=1";
        String order = "guid desc";

        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.CONTACT, ContactTable.simpleSelections, selection, null, order);
        List<Contact> contacts = new ArrayList<>();//用于存储分组信息查询出后的用户列表
        Contact user = null;
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    user = fillSimpleContact(cursor, contacts, user);
                }
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getOftenContacts:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return contacts;
    }

    /**
     * 获取处于非激活状态下人员列表
     */
    public static List<Contact> getSimpleNotActiveContactsList() {
        // Reads rows without a userId, merged the same way as the list of rows with one.
        String selection = "userId IS NULL";
        String order = "guid desc";

        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.CONTACT, ContactTable.simpleSelections, selection, null, order);
        List<Contact> contacts = new ArrayList<>();//用于存储分组信息查询出后的用户列表
        Contact user = null;
        try {
            while (cursor != null && cursor.moveToNext()) {
                user = fillSimpleContact(cursor, contacts, user);
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getSimpleNotActiveContactsList:" + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return contacts;
    }


    @NonNull
    private static Contact fillSimpleContact(Cursor cursor, List<Contact> contacts, Contact user) {
        int index;
        Contact.DepInfo depInfo = new Contact.DepInfo();
        index = cursor.getColumnIndex("departmentId");
        depInfo.setDepId(cursor.getString(index));

        index = cursor.getColumnIndex("contactId");
        depInfo.setContactId(cursor.getString(index));

        index = cursor.getColumnIndex("top");
        depInfo.setTop(cursor.getInt(index));

        index = cursor.getColumnIndex("topTime");
        depInfo.setTopTime(cursor.getLong(index));

        index = cursor.getColumnIndex("state");
        depInfo.setState(cursor.getInt(index));

        index = cursor.getColumnIndex("guid");
        String guid = cursor.getString(index);

        // The stored guid is set only inside the profile block below, so the match relies on that
        // block having run for the previous row.
        if (user != null && user.getGuid().equals(guid)) {
            if (depInfo.getState() == 1 || depInfo.getState() == 5)
                user.getDepInfos().add(depInfo);
        } else {
            user = new Contact();
            List<Contact.DepInfo> depInfoList = new ArrayList<>();
            if (depInfo.getState() == 1 || depInfo.getState() == 5)
                depInfoList.add(depInfo);
            user.setDepInfos(depInfoList);
        }

        // State takes each row's department state until it reaches 1 or 5, after which it is kept.
        if (user.getState() == null || (user.getState() != 1 && user.getState() != 5)) {
            user.setState(depInfo.getState());
        }

        // Once any row has set the flag to 1, later rows can no longer clear it.
        if (user.getIsFrequentUser() != 1) {

            index = cursor.getColumnIndex("isoften");
            user.setIsFrequentUser(cursor.getInt(index));
        }

        if (TextUtils.isEmpty(user.getRemarkName())) {
            index = cursor.getColumnIndex("nick_name");
            user.setRemarkName(cursor.getString(index));
        }


        // Profile columns are copied when this department row has state 1 or the Contact has no
        // contactId yet, so a state-1 row overrides data copied from an earlier row of the same
        // guid.
        if (depInfo.getState() == 1 || TextUtils.isEmpty(user.getContactId())) {

            index = cursor.getColumnIndex("userId");
            user.setUserId(cursor.getString(index));

            index = cursor.getColumnIndex("contactId");
            user.setContactId(cursor.getString(index));

            index = cursor.getColumnIndex("email");
            user.setEmail(cursor.getString(index));

            index = cursor.getColumnIndex("name");
            user.setName(cursor.getString(index));

            index = cursor.getColumnIndex("icon");
            user.setIcon(cursor.getString(index));

            index = cursor.getColumnIndex("bindmobile");
            user.setBindMobile(cursor.getString(index));

            index = cursor.getColumnIndex("isMobileVisible");
            user.setIsMobileVisible(cursor.getInt(index));

            index = cursor.getColumnIndex("countryCode");
            user.setCountryCode(cursor.getString(index));

            index = cursor.getColumnIndex("visible");
            user.setVisible(cursor.getInt(index));

            index = cursor.getColumnIndex("guid");
            user.setGuid(cursor.getString(index));

            index = cursor.getColumnIndex("position");
            user.setPosition(cursor.getString(index));

            index = cursor.getColumnIndex("sex");
            user.setSex(cursor.getInt(index));

            // The reference check against the last element adds each merged Contact once, although
            // this block can run for several of its rows.
            if (contacts.isEmpty() || contacts.get(contacts.size() - 1) != user)
                contacts.add(user);
        }
        return user;
    }


    /**
     * 根据部门号加载子节点
     */
    public static List<Node> getChildNodesByDepId(String depId) {
        // Only state-1 rows become Nodes. A row with a userId gives type 2 keyed by userId; a row
        // without one gives type 3 keyed by guid. Example: empty userId and guid g1 give Node(g1,
        // 3, visible).
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.CONTACT, new String[]{"userId", "guid", "visible", "state"},
                "departmentId=?", new String[]{depId}, null);
        List<Node> dataList = new ArrayList<>();
        if (cursor == null) {
            return dataList;
        }
        try {
            while (cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String guid = cursor.getString(cursor.getColumnIndex("guid"));
                int visible = cursor.getInt(cursor.getColumnIndex("visible"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                if (state == 1) {
                    int type = 2;
                    String id = userId;
                    if (TextUtils.isEmpty(userId)) {
                        id = guid;
                        type = 3;
                    }

                    Node node = new Node(id, type, visible);
                    node.setVisible(visible);
                    dataList.add(node);
                }
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getChildNodesByDepId  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return dataList;
    }


    /**
     * 更新部分好友可见性状态
     */
    public static void updateVisible(int type, String[] visiblecs) {
        // First sets visible to 0 on every row, then sets it to 1 on rows matching each entry by
        // guid (type 1) or contactId (type 2). Any other type, or a null array, leaves every row
        // at 0. Both steps share one transaction, so a failure restores the previous flags.
        AppDbProvider provider = new AppDbProvider();
        SQLiteDatabase db = provider.initDb(MatchURI.CONTACT);
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("visible", 0);
            provider.update(MatchURI.CONTACT, values, null, null);

            if (visiblecs != null) {
                for (int i = 0; i < visiblecs.length; i++) {
                    ContentValues visibleValues = new ContentValues();
                    visibleValues.put("visible", 1);
                    // 1: 按guid匹配, 2: 按contactId匹配
                    if (type == 1)
                        provider.update(MatchURI.CONTACT, visibleValues, "guid=?", new String[]{visiblecs[i]});
                    else if (type == 2)
                        provider.update(MatchURI.CONTACT, visibleValues, "contactId=?", new String[]{visiblecs[i]});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.logTrace("updateVisible(String[] vc)", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新全部好友可见性状态
     */
    public static void updateVisible(int isVisible) {
        // Sets visible on every row in one statement, without a transaction.
        AppDbProvider provider = new AppDbProvider();
        provider.initDb(MatchURI.CONTACT);
        try {
            ContentValues values = new ContentValues();
            values.put("visible", isVisible);
            provider.update(MatchURI.CONTACT, values, null, null);
        } catch (Exception e) {
            LogUtil.logTrace("updateVisible(boolean isVisible)", e.getMessage());
        }
    }

    /**
     * 根据guid更新常用联系人标志位
     */
    public static void updateOftenContact(String guid, int often) {
        // The listener runs only after the update returns; if the update throws, the error is
        // logged and no notification is sent.
        AppDbProvider provider = new AppDbProvider();
        try {
            ContentValues values = new ContentValues();
            values.put("isoften", often);
            provider.update(MatchURI.CONTACT, values, "guid=?", new String[]{guid});
            if (contactUpdateListener != null)
                contactUpdateListener.onUpdateByGuid(guid);
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "updateOftenContact(String uid,int often) " + e.getMessage());
        }
    }

    /**
     * 更新备注名
     */
    public static void updateRemarkName(String guid, String nickName) {
        // Stores the remark in nick_name for every row of the guid, which the readers then expose
        // as the Contact's remark name.
        AppDbProvider provider = new AppDbProvider();
        try {
            ContentValues values = new ContentValues();
            values.put("nick_name", nickName);
            provider.update(MatchURI.CONTACT, values, "guid=?", new String[]{guid});
            if (contactUpdateListener != null)
                contactUpdateListener.onUpdateByGuid(guid);
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "updateRemarkName(String guid,String remark) " + e.getMessage());
        }
    }

    /**
     * 根据userId或contactId查询记录
     */
    public static Contact getContactById(String value, boolean isUserId) {

        // By userId, every matching row is merged. By contactId, the first matching row is used
        // only to find its guid, and the query is rerun by guid so the Contact gets DepInfos from
        // every row sharing that guid. No match returns null.
        AppDbProvider provider = new AppDbProvider();

        String condition = isUserId ? "userId" : "contactId";

        Cursor cursor = provider.query(MatchURI.CONTACT, ContactTable.selections, condition + "=?", new String[]{value}, null);

        // If the contactId query has no row, that cursor is already past its end, so the loop
        // below reads nothing and null is returned.
        if (cursor != null && !isUserId && cursor.moveToNext()) {
            int index = cursor.getColumnIndex("guid");
            String guid = cursor.getString(index);
            closeCursor(cursor);
            cursor = provider.query(MatchURI.CONTACT, ContactTable.selections, "guid=?", new String[]{guid}, null);
        }

        Contact user = null;

        try {
            while (cursor != null && cursor.moveToNext()) {
                user = fillContact(cursor, user);
            }
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "getContactByUserId  " + e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return user;
    }

    /**
     * 根据GUID查询 联系人信息
     */
    public static Contact getContactByGuid(String guid) {
        AppDbProvider provider = new AppDbProvider();
        // All rows of the guid are folded into one Contact; no row returns null.
        Cursor cursor = provider.query(MatchURI.CONTACT, ContactTable.selections, "guid=?", new String[]{guid}, null);
        Contact user = null;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    user = fillContact(cursor, user);
                }
            } catch (Exception e) {
                LogUtil.logTrace(TAG, "getContactByUserId  " + e.getMessage());
            } finally {
                closeCursor(cursor);
            }
        }
        return user;
    }

    @Nullable
    private static Contact fillContact(Cursor cursor, Contact user) {
        int index;
        Contact.DepInfo depInfo = new Contact.DepInfo();

        index = cursor.getColumnIndex("departmentId");
        depInfo.setDepId(cursor.getString(index));

        index = cursor.getColumnIndex("contactId");
        depInfo.setContactId(cursor.getString(index));

        index = cursor.getColumnIndex("top");
        depInfo.setTop(cursor.getInt(index));

        index = cursor.getColumnIndex("topTime");
        depInfo.setTopTime(cursor.getLong(index));

        index = cursor.getColumnIndex("state");
        depInfo.setState(cursor.getInt(index));

        index = cursor.getColumnIndex("guid");
        String guid = cursor.getString(index);


        if (user != null && TextUtils.equals(user.getGuid(), guid)) {
            if (depInfo.getState() == 1 || depInfo.getState() == 5)
                user.getDepInfos().add(depInfo);
        } else {
            user = new Contact();
            List<Contact.DepInfo> depInfoList = new ArrayList<>();
            if (depInfo.getState() == 1 || depInfo.getState() == 5)
                depInfoList.add(depInfo);
            user.setDepInfos(depInfoList);
        }

        if (user.getState() == null || (user.getState() != 1 && user.getState() != 5)) {
            user.setState(depInfo.getState());
        }

        if (user.getIsFrequentUser() != 1) {

            index = cursor.getColumnIndex("isoften");
            user.setIsFrequentUser(cursor.getInt(index));
        }

        if (TextUtils.isEmpty(user.getRemarkName())) {
            index = cursor.getColumnIndex("nick_name");
            user.setRemarkName(cursor.getString(index));
        }

        if (depInfo.getState() == 1 || TextUtils.isEmpty(user.getContactId())) {
            index = cursor.getColumnIndex("contactId");
            user.setContactId(cursor.getString(index));


            index = cursor.getColumnIndex("userId");
            user.setUserId(cursor.getString(index));

            index = cursor.getColumnIndex("email");
            user.setEmail(cursor.getString(index));

            index = cursor.getColumnIndex("name");
            user.setName(cursor.getString(index));

            index = cursor.getColumnIndex("icon");
            user.setIcon(cursor.getString(index));

            index = cursor.getColumnIndex("position");
            user.setPosition(cursor.getString(index));

            index = cursor.getColumnIndex("phone");
            user.setMobile(cursor.getString(index));

            index = cursor.getColumnIndex("sign");
            user.setSign(cursor.getString(index));

            index = cursor.getColumnIndex("usertype");
            user.setUserType(cursor.getInt(index));

            index = cursor.getColumnIndex("OPT_TAG");
            user.setOptTag(cursor.getInt(index));

            index = cursor.getColumnIndex("UPDE_TAG");
            user.setUpdateTag(cursor.getLong(index));

            index = cursor.getColumnIndex("bindmobile");
            user.setBindMobile(cursor.getString(index));

            index = cursor.getColumnIndex("isMobileVisible");
            user.setIsMobileVisible(cursor.getInt(index));

            index = cursor.getColumnIndex("extField");
            user.setExtField(cursor.getString(index));

            index = cursor.getColumnIndex("sex");
            user.setSex(cursor.getInt(index));

            if (depInfo.getState() == 1 || depInfo.getState() == 5) {
                index = cursor.getColumnIndex("visible");
                user.setVisible(cursor.getInt(index));
            }

            index = cursor.getColumnIndex("countryCode");
            user.setCountryCode(cursor.getString(index));

            index = cursor.getColumnIndex("guid");
            user.setGuid(cursor.getString(index));
        }
        return user;
    }


    /**
     * 按列值批量删除记录（分批绑定参数）
     */
    private static void deleteByColumnValues(AppDbProvider provider, String column, List<String> values) {
        // Keeps every DELETE within 999 bound arguments, SQLite's long-standing default limit on
        // host parameters. Example: 2100 values run as batches of 999, 999 and 102, each with its
        // own placeholder list.
        final int batchSize = 999;
        for (int from = 0; from < values.size(); from += batchSize) {
            List<String> batch = values.subList(from, Math.min(from + batchSize, values.size()));
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < batch.size(); i++) {
                placeholders.append(i == 0 ? "?" : ",?");
            }
            // The column name is formatted into the SQL text, so callers pass only fixed column
            // names; the values themselves stay bound.
            provider.delete(MatchURI.CONTACT, String.format("%s in (%s)", column, placeholders),
                    batch.toArray(new String[batch.size()]));
        }
    }

    /**
     * 关闭Cursor流
     */
    private static void closeCursor(Cursor cursor) {
        // Accepts null and logs close failures, so the finally blocks that call it never throw.
        try {
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            LogUtil.logTrace(TAG, "closeCursor  " + e.getMessage());
        }
    }
}
