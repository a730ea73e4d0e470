/*
 * Describes how each profile field is presented: its key, length limit, title, whether it is
 * editable or multi-line, its line limit and its group.
 */
package im.yixin.b.qiye.module.me;

public enum ProfileFieldType {

    NAME( "name", 20, "", false, false, 1, 0),
    JOP( "position", 64, "", true, false, 1, 0),
    NUMBER( "mobile", 32, "", true, false, 1, 1),
    SIGNITURE( "sign", 60, "", true, true, 5, 0),
    NICK_NAME( "nickName", 10 ,"", true, true, 1, 0),
    EXTENTION( "", 64, "", true, true, 1, 1);

    public String key;

    public String title;

    public boolean editable;

    public boolean multiLine;

    public int group;

    public int maxLines;

    public int maxLength;

    /**
     * Argument order differs from field order: the second argument is the length limit, the sixth
     * is maxLines and the last is group, so SIGNITURE gets 60 characters, five lines and group 0.
     */
    ProfileFieldType(String key, int length, String title, boolean editable, boolean multiLine, int maxLines, int group) {
        this.key = key;
        this.maxLength = length;
        this.title = title;
        this.editable = editable;
        this.multiLine = multiLine;
        this.maxLines = maxLines;
        this.group = group;
    }

    public static ProfileFieldType fromKey(String key) {
        for (ProfileFieldType value : ProfileFieldType.values()) {
            if (value.key.equals(key))
                return value;
        }
        return NAME;
    }

}
