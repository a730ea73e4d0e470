/*
 * Creates the 常用联系人 label item, overriding its group key to the constant GROUP_OFTEN.
 */
package im.yixin.b.qiye.module.contact.item;

/**
 * 标签数据
 */
public class LabelItemFactory {

    public static final LabelItem createOftenContact() {
        return new LabelItem("常用联系人") {
            @Override
            public final String belongsGroup() {
                return "GROUP_OFTEN";
            }
        };
    }

}
