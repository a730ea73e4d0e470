/*
 * Integer view-type ids 0x00 to 0x08 for the rows of a contact card list; getTypeCount reports a
 * fixed count of 10, which is larger than the nine ids declared here.
 */
package im.yixin.b.qiye.module.contact.card;

public class ViewEntryType {

    private static final int VIEW_TYPE_COUNT = 10;

    public static final int VIEW_TYPE_SPLITE = 0x00;

    public static final int VIEW_TYPE_PHONE = 0x01;

    public static final int VIEW_TYPE_EMAIL = 0x02;

    public static final int VIEW_TYPE_TIME = 0x03;

    public static final int VIEW_TYPE_STRING = 0x04;

    public static final int VIEW_TYPE_EMPTY = 0x05;

    public static final int VIEW_TYPE_DEPARTMENT = 0x06;

    public static final int VIEW_TYPE_SIGN = 0x07;

    public static final int VIEW_TYPE_BIND_PHONE = 0x08;

    public static int getTypeCount(){
        return VIEW_TYPE_COUNT;
    }
}
