/*
 * Draws the select-all row from the mode reported by a Checkable owner, such as the preview
 * activity, and sends taps back to it. The mode read during refresh is kept so the click handler
 * knows which way to toggle. Dividers follow the same rule as the contact rows: a full line under
 * the last row, and no short line above a label or separator.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.qiye.module.selector.Checkable;
import im.yixin.qiye.module.selector.SelectAllItem;
import im.yixin.qiye.R;

public class SelectAllViewHolder extends BaseContactViewHolder implements View.OnClickListener {

    private ImageView imgSelect;
    private View bottomLineFull;
    protected View bottomLine;
    /**
     * Owner taken from the bound SelectAllItem on each refresh; clicks go back to it.
     */
    private Checkable selector;
    /**
     * Mode read during the last refresh; onClick toggles according to this value.
     */
    private int selectState;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, BaseContactItem item) {
        SelectAllItem selectAllItem = (SelectAllItem) item;
        selector = selectAllItem.state;
        selectState = selector.getMode();
        // Mode 0 hides the row, 1 shows it disabled with the disabled checked image, 2 shows it
        // enabled and checked, and 3 shows it enabled and unchecked; any other value leaves the
        // view as it was.
        if (selectState == 0) {
            getView().setVisibility(View.GONE);
        } else if (selectState == 1) {
            imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_disable);
            getView().setVisibility(View.VISIBLE);
            getView().setEnabled(false);
        } else if (selectState == 2) {
            imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green2);
            getView().setVisibility(View.VISIBLE);
            getView().setEnabled(true);
        } else if (selectState == 3) {
            imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked2);
            getView().setVisibility(View.VISIBLE);
            getView().setEnabled(true);
        }
        int count = adapter.getCount();
        int nextPosition = position+1;
        // Example: with 5 items, position 4 gives nextPosition 5, so the row is last and gets the
        // full-width line.
        if (count ==nextPosition) {
            bottomLineFull.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLineFull.setVisibility(View.GONE);
            if (adapter.getCount() > nextPosition &&
                    (adapter.getItem(nextPosition) instanceof LabelItem || adapter.getItem(nextPosition) instanceof SeperateItem)) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.selector_all_select, null);
        view.setOnClickListener(this);
        imgSelect = (ImageView) view.findViewById(R.id.imgSelect);
        bottomLineFull = view.findViewById(R.id.bottomLine_full);
        bottomLine = view.findViewById(R.id.bottomLine);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Tapping while unchecked (mode 3) selects all; tapping in any other mode clears all.
        selector.setChecked(selectState == 3);
    }
}
