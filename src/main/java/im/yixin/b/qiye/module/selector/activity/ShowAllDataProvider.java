/*
 * Builds the selected-list rows by wrapping each entry of the activity's selectedItems in an
 * OrderedContactItem whose view type is the contact's own type and whose order is its index. The
 * classifier and type arguments are ignored, so every load returns the whole selection in list
 * order.
 */
package im.yixin.b.qiye.module.selector.activity;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;

import java.util.ArrayList;
import java.util.List;

final class ShowAllDataProvider implements IDataProvider {

    final ContactSelectShowAllActivity activity;

    ShowAllDataProvider(ContactSelectShowAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public final List<BaseContactItem> provide(TextClassifier classifier, int type) {

        List<BaseContactItem> data = new ArrayList<>();

        for (int i = 0; i < activity.selectedItems.size(); i++) {
            data.add(new ContactSelectShowAllActivity.OrderedContactItem(activity.selectedItems.get(i), activity.selectedItems.get(i).getContactType(), i));
        }
        return data;
    }

    @Override
    public final int getDataTypeCount() {
        return 1;
    }
}
