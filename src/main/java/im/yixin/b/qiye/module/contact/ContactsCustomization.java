/*
 * Lets a screen add its own function rows. onGetFuncItems supplies the items,
 * onGetFuncViewHolderClass names the single ViewHolder class that renders all of them, and
 * onFuncItemClick handles a tap on one.
 */
package im.yixin.b.qiye.module.contact;

import android.content.Context;

import java.util.List;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;

/**
 * 通讯录/选择器的功能项定制：功能项、其 ViewHolder 与点击处理
 */
public interface ContactsCustomization {

    Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass();

    List<BaseContactItem> onGetFuncItems();

    void onFuncItemClick(Context context, BaseContactItem item);
}
