package im.yixin.b.qiye.module.me;

public enum ProfileFieldType {

    NAME( "name", 20, "", false, false, 1, 0),
    JOP( "position", 64, "", true, false, 1, 0),
    NUMBER( "mobile", 32, "", true, false, 1, 1),
    SIGNITURE( "sign", 60, "", true, true, 5, 0),
    NICK_NAME( "nickName", 10 ,"", true, true, 1, 0),
    EXTENTION( "", 64, "", true, true, 1, 1);

    public String key;

    public String defaultValue;

    public boolean editable;

    public boolean multiLine;

    public int group;

    public int inputType;

    public int maxLength;

    ProfileFieldType(String key, int length, String defaultValue, boolean editable, boolean multiLine, int inputType, int group) {
        this.key = key;
        this.maxLength = length;
        this.defaultValue = defaultValue;
        this.editable = editable;
        this.multiLine = multiLine;
        this.inputType = inputType;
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
