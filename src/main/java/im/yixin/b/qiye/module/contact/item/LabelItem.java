/*
 * Immutable label row that carries only its text, reports the LABEL item type and belongs to no
 * group.
 */
package im.yixin.b.qiye.module.contact.item;

/**
 * 分组标签
 */
public class LabelItem extends BaseContactItem {
    private final String text;

    public LabelItem(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return ItemTypes.LABEL;
    }

    @Override
    public String belongsGroup() {
        return null;
    }
}
