/*
 * Base for selectable contact rows. inflate looks up the shared row layout and records the default
 * background. refresh then draws the dividers, calls bindSelectState to draw the checkbox, and
 * calls the subclass's bindContact to fill in the contact, in that order. Subclasses therefore see
 * the checkbox already set and only supply the contact's content.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.ui.views.watermark.WatermarkHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.b.qiye.module.selector.adapter.SelectorAdapter;
import im.yixin.qiye.R;

/*********************************************************
 *
 * Description : 用来决定选择item的viewholder,子类只需决定viewholde，选择
 * 状态（多选或单选）由管理调配
 *
 ********************************************************/
public abstract class SelectItemViewHolder extends BaseContactViewHolder {

    protected HeadImageView headImage;
    protected TextView nameText;
    protected ImageView checkBox;
    protected View subDepartmentView;
    protected ImageView iconSub;

    protected View bottomLine;
    private View bottomLineFull;

    /**
     * Background captured in inflate so recycled rows can be restored after being marked.
     */
    protected Drawable defaultBackground;

    protected TextView nicknameSecond;
    protected TextView rightText;

    // 第二行标题
    protected TextView secondTitle;
    /**
     * Copied from the adapter on each bind; when false the checkbox is hidden.
     */
    protected boolean selectMode; //单选多选模式
    @Override
    public void refresh(final ContactDataAdapter adapter, final int position, BaseContactItem item) {
        ContactItem contactItem = (ContactItem) item;
        int count = adapter.getCount();
        int nextPosition = position+1;
        // The last row gets the full-width divider; otherwise the short divider is hidden when the
        // next row is a label or separator.
        if (count == nextPosition) {
            bottomLineFull.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLineFull.setVisibility(View.GONE);
            if (adapter.getCount() > nextPosition &&
                    (adapter.getItem(nextPosition) instanceof LabelItem
                            || adapter.getItem(nextPosition) instanceof SeperateItem)) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
        }
        // The selection state is drawn before bindContact, so a subclass can still change the row
        // after the checkbox is set.
        bindSelectState(adapter, position, contactItem);
        bindContact(adapter, position, contactItem);
    }

    protected abstract void bindContact(final ContactDataAdapter adapter, final int position, ContactItem item);

    protected void bindSelectState(final ContactDataAdapter adapter, final int position, ContactItem item) {
        // Assumes the adapter is a SelectorAdapter; the cast runs before any type check.
        SelectorAdapter selectorAdapter = (SelectorAdapter) adapter;
        selectMode = selectorAdapter.multiSelect;
        if (selectMode) {
            boolean checked = false;
            if (adapter instanceof SelectorAdapter) {
                checked = ((SelectorAdapter) adapter).isItemSelected(position);
            }
            checkBox.setVisibility(View.VISIBLE);
            // Checks run in order: a disabled selected item wins over a disabled unselected item,
            // which wins over the plain checked state.
            if (selectorAdapter.isSelectedDisabled(item)) {
                checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey2);
            } else if (selectorAdapter.isNotSelectedDisabled(item)) {
                // The background is reset because row views are reused and may still show another
                // item's state.
                getView().setBackgroundDrawable(defaultBackground);
                checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_disable);
            } else if (checked) {
                getView().setBackgroundDrawable(defaultBackground);
                checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green2);
            } else {
                getView().setBackgroundDrawable(defaultBackground);
                checkBox.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked2);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    protected static boolean hasQuery(ContactDataAdapter adapter) {
        // True only when a query exists and its text is non-empty.
        return adapter.getQuery() != null && !TextUtils.isEmpty(adapter.getQuery().text);
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contacts_select_item, null);
        // The row background depends on whether the watermark is on; it is set before
        // getBackground so defaultBackground holds the chosen drawable.
        int backgroundResource = WatermarkHelper.isWatermarkEnabled(false) ?
                R.drawable.contact_list_item_selecter : R.drawable.list_item_selecter;
        view.setBackgroundResource(backgroundResource);
        defaultBackground = view.getBackground();

        headImage = (HeadImageView) view.findViewById(R.id.img_head);
        nameText = (TextView) view.findViewById(R.id.tv_nickname);
        checkBox = (ImageView) view.findViewById(R.id.imgSelect);
        iconSub = (ImageView) view.findViewById(R.id.icon_sub);
        bottomLineFull = view.findViewById(R.id.bottomLine_full);
        bottomLine = view.findViewById(R.id.bottomLine);
        subDepartmentView = view.findViewById(R.id.sub_department);
        rightText = (TextView) view.findViewById(R.id.right);
        secondTitle = (TextView) view.findViewById(R.id.tv_second_title);
        nicknameSecond = (TextView) view.findViewById(R.id.tv_nickname_second);
        return view;
    }
}
