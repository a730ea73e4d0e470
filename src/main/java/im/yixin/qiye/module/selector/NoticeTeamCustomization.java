/*
 * Supplies the notice-team function row for a contact picker. Tapping the row opens a second
 * picker that lists groups, with multi-select and search on, using the request code given at
 * construction.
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
 * 公告：选择群组 自定义处理
 */
public final class NoticeTeamCustomization implements ContactsCustomization {
    /**
     * Used twice below: as the nested picker's mode and as the request code that starts it. For
     * example, 5 goes to both.
     */
    private final int requestCode;

    public NoticeTeamCustomization(final int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
        return FuncItem.FuncViewHolder.class;
    }

    @Override
    public List<BaseContactItem> onGetFuncItems() {
        return FuncItem.provideNoticeTeamFunc();
    }

    @Override
    public void onFuncItemClick(Context context, BaseContactItem item) {
        // The item argument is not read, so every tap opens the same group picker. Each tap builds
        // a fresh options object.
        SelectorOptions teamOptions = new SelectorOptions();
        teamOptions.title = "群组";
        teamOptions.showSearchBar = false;
        teamOptions.emptyHint = "您还没有加入任何群组";
        teamOptions.contactType = 2;
        teamOptions.searchEnabled = true;
        teamOptions.multiSelect = true;
        teamOptions.mode = requestCode;
        ContactSelectActivity.start(context, teamOptions, requestCode);
    }
}
