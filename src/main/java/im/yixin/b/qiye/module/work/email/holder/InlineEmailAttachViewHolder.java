/*
 * Builds each cell as a single-line TextView in code, so the layout id and inflate hook do no
 * work. refresh stores the adapter item and draws it; a tap then reads that stored item to pick
 * between the adapter's add callback and the holder's remove listener.
 */
package im.yixin.b.qiye.module.work.email.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.file.FileIconHelper;
import im.yixin.b.qiye.module.work.email.EmailAttachAdapter;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;

/**
 * A cell of the compose screen's attachments: a file (its icon and name; a tap asks to remove it)
 * or the "add" cell, which asks the adapter's callback for a new attachment.
 */
public class InlineEmailAttachViewHolder extends ItemViewHolder {

    public interface HolderEventListener {
        void onRemoveAttachment(String path);
    }

    /**
     * May stay null; a tap on a file cell then does nothing.
     */
    private HolderEventListener listener;

    private TextView cell;

    /**
     * Null until the first refresh, so an early tap is ignored.
     */
    private EmailAttachAdapter.AttachItem item;

    public void setListener(HolderEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        cell = new TextView(inflater.getContext());
        int padding = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setSingleLine(true);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCellClick();
            }
        });
        view = cell;
        inflate();
        return view;
    }

    private void onCellClick() {
        if (item == null) {
            return;
        }
        if (item.getTag() == EmailAttachAdapter.AttachItemTag.ADD) {
            // Assumes the holder is bound to an EmailAttachAdapter; the callback comes from the
            // adapter, not from this holder.
            EmailAttachAdapter.AddAttachmentCallback callback = ((EmailAttachAdapter) getAdapter()).getCallback();
            if (callback != null) {
                callback.onAddAttachment();
            }
        } else if (listener != null) {
            // The item's url is passed as the path to remove.
            listener.onRemoveAttachment(item.getUrl());
        }
    }

    @Override
    protected int getResId() {
        return 0;
    }

    @Override
    protected void inflate() {
    }

    @Override
    protected void refresh(Object data) {
        // data must be a non-null AttachItem; anything else fails on the cast or on getTag.
        item = (EmailAttachAdapter.AttachItem) data;
        if (item.getTag() == EmailAttachAdapter.AttachItemTag.ADD) {
            cell.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_input_add, 0, 0, 0);
            cell.setText("添加附件");
        } else {
            // The icon is chosen from the file name taken from the url.
            String name = FileUtil.getFileName(item.getUrl());
            cell.setCompoundDrawablesWithIntrinsicBounds(FileIconHelper.getIconRes(name), 0, 0, 0);
            cell.setText(name);
        }
    }
}
