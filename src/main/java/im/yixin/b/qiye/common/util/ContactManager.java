/*
 * Reads the device address book into TelContact entries and seeds it with one fixed contact, all
 * through the ContentResolver of the Context held by a lazily created single instance.
 * addDefaultContact first calls findRawContactId with the fixed display name. Only when no row
 * matches does it build one batch that inserts a raw contact and its data rows. getContacts walks
 * every contact, runs a second query per contact for its phone numbers, and flattens them into one
 * TelContact per distinct number. Both public methods are synchronized on the instance.
 */
package im.yixin.b.qiye.common.util;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯录相关的方法
 */
public final class ContactManager {
    private static ContactManager instance;
    /**
     * Single-column projection, so findRawContactId can read the id at column index 0.
     */
    public static final String[] RAW_CONTACT_ID_PROJECTION = new String[]{ContactsContract.Data.RAW_CONTACT_ID};
    private Context context;

    private ContactManager(Context context) {
        this.context = context;
    }

    /**
     * The Context passed on the first call is kept for every later query; Context arguments on
     * later calls are ignored.
     */
    public static ContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactManager(context);
        }
        return instance;
    }

    /**
     * 增加默认的通讯录信息
     */
    public synchronized void addDefaultContact() {
        // 如果默认的通讯录存在，则不需要创建
        if (findRawContactId("电话会议") != -1) {
            return;
        }

        // The same display name checked above is inserted here, so a later call finds it and
        // returns early.
        TelContact contact = new TelContact();
        contact.setName("电话会议");
        contact.setPhone("010-55500100");

        try {
            ArrayList<ContentProviderOperation> statements = new ArrayList<>();
            // index is 0 because the list is still empty, so every back reference below points at
            // the result of the first insert, giving all data rows the new raw contact's id within
            // the same batch.
            int index = statements.size();

            // Null account type and name create the raw contact without an account.
            statements.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            statements.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            contact.getName())
                    .build());

            // The app name from resources is stored as the contact's company.
            String organization = UserSession.getContext().getString(R.string.app_name);
            statements.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                            organization)
                    .build());

            // The number is stored as a work phone.
            statements.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .build());

            statements.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE,
                            String.format("这是%s的回拨专线号码，不要删除哦：）", UserSession.getContext().getString(R.string.app_name)))
                    .build());

            // A sixth row for the same raw contact, with the literal data1 as its mimetype and the
            // app name in the data1 column.
            statements.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                    .withValue(ContactsContract.Data.MIMETYPE, "data1")
                    .withValue("data1", UserSession.getContext().getString(R.string.app_name))
                    .build());

            try {
                // All rows go in one applyBatch call; a failure is printed and swallowed, so
                // callers get no signal, and a later call inserts again only if findRawContactId
                // still finds nothing.
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, statements);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            // Catches failures while the operations are being built, such as the resource lookups
            // through UserSession.
            ex.printStackTrace();
        }
    }

    /**
     * 获取联系人的集合
     */
    public synchronized List<TelContact> getContacts() {

        // When VersionUtil.isAtLeast(23) holds and READ_CONTACTS is not granted at runtime, an
        // empty list is returned instead of running the query.
        if (VersionUtil.isAtLeast(23) && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return new ArrayList<>();

        Cursor contactCursor = null;
        Cursor phoneCursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            // A failed contacts query leaves the cursor null, which yields an empty list.
            contactCursor = resolver.query(
                    ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List<TelContact> contacts = new ArrayList<>();
        if (contactCursor != null) {
            while (contactCursor.moveToNext()) {
                String name = contactCursor
                        .getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = contactCursor.getString(contactCursor
                        .getColumnIndex(ContactsContract.Contacts._ID));

                // Phone table filtered by this contact's _ID, so there is one extra query per
                // contact.
                phoneCursor = resolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                                + contactId, null, null);

                if (null != phoneCursor) {
                    Set<String> phoneSet = new HashSet<>();
                    int phoneCount = 0;
                    // The count check comes after moveToNext, so at most ten distinct numbers are
                    // taken per contact: once the tenth is added, phoneCount is 10 and the loop
                    // stops.
                    while (phoneCursor.moveToNext() &&
                            (phoneCount <= 9)) {
                        // Dashes and spaces are stripped before the duplicate check, so 12-34 56
                        // and 123456 count as one number.
                        String phone = phoneCursor
                                .getString(phoneCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // 跳过空号码
                        if (!TextUtils.isEmpty(phone))
                            phone = phone.replace("-", "").replace(" ", "");
                        else
                            continue;

                        // 同一联系人的重复号码只取一次
                        if (!phoneSet.contains(phone)) {
                            // Each distinct number becomes its own TelContact carrying the
                            // contact's name, so a contact with three numbers gives three entries.
                            TelContact contact = new TelContact();
                            contact.setName(name);
                            contact.setPhone(phone);
                            contacts.add(contact);
                            phoneSet.add(phone);
                            phoneCount++;
                        }
                    }
                    // The phone cursor is closed per contact; the contact cursor is closed once
                    // after the outer loop.
                    closeCursor(phoneCursor);
                    phoneSet.clear();
                }
            }
            closeCursor(contactCursor);
        }
        return contacts;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the raw contact id of the first Data row whose display name equals contactname. It
     * returns -1 for an empty name, no match, or any query failure.
     */
    private long findRawContactId(String contactname) {
        if (TextUtils.isEmpty(contactname)) {
            return -1;
        }

        Cursor rawContactIdCursor = null;
        long rawContactId = -1;
        try {
            rawContactIdCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    RAW_CONTACT_ID_PROJECTION,
                    ContactsContract.Contacts.DISPLAY_NAME + "=?",
                    new String[]{contactname}, null);

            // Only the first matching row is read, so several raw contacts sharing the name still
            // give a single id.
            if (rawContactIdCursor != null && rawContactIdCursor.getCount() > 0 &&
                    rawContactIdCursor.moveToFirst()) {
                rawContactId = rawContactIdCursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (rawContactIdCursor != null) {
                rawContactIdCursor.close();
            }
        }
        return rawContactId;
    }
}
