/*
 * Supplies the select-team function row for a contact picker; any tap opens a searchable group
 * picker started with request code 0.
 */
package im.yixin.qiye.module.selector;

import android.content.Context;

import im.yixin.b.qiye.module.contact.ContactsCustomization;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;

import java.util.List;

/**
 * 选择群 自定义处理
 */
public final class SelectTeamCustomization implements ContactsCustomization {
    @Override
    public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
        return FuncItem.FuncViewHolder.class;
    }

    @Override
    public List<BaseContactItem> onGetFuncItems() {
        return FuncItem.provideSelectTeamFunc();
    }

    @Override
    public void onFuncItemClick(Context context, BaseContactItem item) {
        // Each tap builds a new options object, so separate taps share no state.
        SelectorOptions teamOptions = new SelectorOptions();
        teamOptions.title = "群组";
        teamOptions.showSearchBar = false;
        teamOptions.emptyHint = "您还没有加入任何群组";
        teamOptions.contactType = 2;
        teamOptions.searchEnabled = true;
        // multiSelect and mode are not set here, so the nested picker keeps the SelectorOptions
        // defaults for them.
        ContactSelectActivity.start(context, teamOptions, 0);
    }
}
