/*
 * Placeholder row for an empty contact slot. It shows a fixed avatar and uses nearly the same
 * divider scheme as ContactViewHolder.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import im.yixin.b.qiye.common.ui.views.watermark.WatermarkHelper;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.NullContactItem;
import im.yixin.qiye.R;

public class NullContactViewHolder extends BaseContactViewHolder<NullContactItem> {

    private HeadImageView headImageView;

    protected View fullDivider;
    protected View marginDivider;

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.contacts_null_item, null);
        // There is no useWaterMark hook here; the background follows the watermark helper alone.
        view.setBackgroundResource(WatermarkHelper.isWatermarkEnabled(false) ?
                R.drawable.contact_list_item_selecter : R.drawable.list_item_selecter);
        headImageView = (HeadImageView) view.findViewById(R.id.null_head);
        fullDivider = view.findViewById(R.id.full_divider);
        marginDivider = view.findViewById(R.id.margin_divider);
        return view;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, NullContactItem data) {
        // The row ignores the item and shows the same avatar account every time.
        headImageView.setAccount("-1");
        refreshDivider(adapter, position);
    }

    /**
     * Same rule as ContactViewHolder, except that only a following LabelItem hides the inset
     * divider, so a row before a SeperateItem keeps it.
     */
    protected void refreshDivider(ContactDataAdapter adapter, int position) {
        if (adapter.getCount() == (position + 1)) {
            fullDivider.setVisibility(View.VISIBLE);
            marginDivider.setVisibility(View.GONE);
        } else {
            fullDivider.setVisibility(View.GONE);

            // 下一项是LabelItem
            if (adapter.getCount() > position + 1
                    && (adapter.getItem(position + 1) instanceof LabelItem)) {
                marginDivider.setVisibility(View.GONE);
            } else {
                marginDivider.setVisibility(View.VISIBLE);
            }
        }
    }

}
