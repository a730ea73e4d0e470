/*
 * An adapter for the email attachment list. BaseListAdapter and its ViewTypeProvider build each
 * row, and this class then gives every row's InlineEmailAttachViewHolder the shared event
 * listener. It also holds an AddAttachmentCallback that callers read through getCallback.
 */
package im.yixin.b.qiye.module.work.email;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.module.work.email.holder.InlineEmailAttachViewHolder;

import java.util.List;

public class EmailAttachAdapter extends BaseListAdapter {

    private AddAttachmentCallback callback;

    public enum AttachItemTag {
        EMAIL,
        ADD
    }

    /**
     * Pairs an AttachItemTag with a URL string; both are fixed at construction.
     */
    public static class AttachItem {

        private AttachItemTag tag;

        private String url;

        public AttachItem(AttachItemTag tag, String url) {
            this.tag = tag;
            this.url = url;
        }

        public AttachItemTag getTag() {
            return tag;
        }

        public String getUrl() {
            return url;
        }
    }

    public AddAttachmentCallback getCallback() {
        return callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The listener is set again on every getView call, so recycled rows pick up the current
        // one. The cast requires every row's tag to be an InlineEmailAttachViewHolder. While the
        // listener is null, a recycled row keeps whatever listener it had before.
        View convert = super.getView(position, convertView, parent);
        if (listener != null) {
            ((InlineEmailAttachViewHolder) convert.getTag()).setListener(listener);
        }
        return convert;
    }

    public EmailAttachAdapter(Context context, List data, ViewTypeProvider viewTypeProvider, AddAttachmentCallback callback) {
        super(context, data, viewTypeProvider);
        this.callback = callback;
    }

    /* Listener */
    private InlineEmailAttachViewHolder.HolderEventListener listener;

    /**
     * This can be called after construction; rows drawn later receive it in getView.
     */
    public void setHolderEventListener(InlineEmailAttachViewHolder.HolderEventListener listener) {
        this.listener = listener;
    }

    public interface AddAttachmentCallback {
        void onAddAttachment();
    }
}
