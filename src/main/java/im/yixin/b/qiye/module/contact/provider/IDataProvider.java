/*
 * Contract for a source of list items that is split into several data types, each picked by index.
 */
package im.yixin.b.qiye.module.contact.provider;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;

import java.util.List;

/**
 * 数据提供者
 */
public interface IDataProvider {
    int getDataTypeCount();
    List<BaseContactItem> provide(TextClassifier tc, int type);
}
