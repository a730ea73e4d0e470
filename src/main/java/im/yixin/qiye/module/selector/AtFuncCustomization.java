/*
 * Supplies the @ function row for a contact picker; when that row is tapped, it stores a result
 * holding the single id "-1" in SelectorResultCache and closes the picker.
 */
package im.yixin.qiye.module.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import im.yixin.b.qiye.module.contact.ContactsCustomization;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @人 自定义处理
 */
public final class AtFuncCustomization implements ContactsCustomization {
    @Override
    public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
        return FuncItem.FuncViewHolder.class;
    }

    @Override
    public List<BaseContactItem> onGetFuncItems() {
        return FuncItem.provideATFunc();
    }

    @Override
    public void onFuncItemClick(Context context, BaseContactItem item) {
        // The context must be the picker Activity, or this cast fails.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("-1");
        intent.putStringArrayListExtra("RESULT_DATA_ID", ids);
        intent.putStringArrayListExtra("RESULT_DATA_NAME", ids);
        // The data travels through SelectorResultCache, not through the activity result: setResult
        // below gets an empty Intent, so the reader must take the cached one. The same "-1" list
        // fills both the id and the name extra.
        SelectorResultCache.setIntent(intent);
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
