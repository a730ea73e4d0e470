/*
 * Maps profile field names to enum constants; getFieldEnum scans every constant and returns the
 * one whose stored name matches exactly, or null.
 */
package im.yixin.b.qiye.module.contact.card;

public enum FieldEnum {
    PHONE("mobile"), MOBILE("bindMobile"), POSITION("position");

    /** 值 */
    private String fieldName;

    FieldEnum(String fieldName) {
        this.fieldName = fieldName;
    }

    private int fieldType;

    /** 根据名字获得枚举对象 */
    public static FieldEnum getFieldEnum(String name) {
        FieldEnum[] values = FieldEnum.values();
        // equals is called on the stored name, so a null or unknown name matches nothing and the
        // method returns null.
        for (FieldEnum value : values) {
            if (value.getFieldName().equals(name)) {
                return value;
            }
        }
        return null;
    }

    /** 获取值 */
    public final String getFieldName() {
        return fieldName;
    }
}
