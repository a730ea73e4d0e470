/*
 * Row for a section header in contact lists: inflate finds the text view once, and refresh shows
 * the item's text with no dividers or background changes.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.qiye.R;

public class LabelViewHolder extends BaseContactViewHolder<LabelItem> {

    private TextView name;

    protected int getLayoutId() {
        return R.layout.nim_contacts_abc_item;
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(getLayoutId(), null);
        name = (TextView) view.findViewById(R.id.tv_nickname);
        return view;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, LabelItem item) {
        name.setText(item.getText());
    }

}
