/*
 * Binds one email row in a contact-style list: inflate builds the row from inline_email_item and
 * caches its child views in fields, and refresh fills those cached views from the Email inside the
 * item's EmailItem, so inflate must run on a holder before refresh does.
 */
package im.yixin.b.qiye.module.work.email.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.EmailItem;
import im.yixin.qiye.R;

public class InlineEmailViewHolder extends BaseContactViewHolder<ContactItem> {

    private View newEmail;

    private TextView fromAcount;

    private TextView title;

    private TextView content;

    private TextView time;

    protected View fullDivider;

    protected View marginDivider;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        EmailItem contact = (EmailItem) item.getContact();
        Email email = contact.getEmail();
        // The unread marker shows only when getIsRead() is 0; any other value hides it.
        newEmail.setVisibility(email.getIsRead() == 0 ? View.VISIBLE : View.GONE);
        fromAcount.setText(EmailHelper.getNameByEmail(email.getFrom(), false));
        // An attachment flag of 1 puts the attachment drawable to the right of the sender name;
        // otherwise passing null clears any icon set by an earlier refresh of the same holder.
        fromAcount.setCompoundDrawablesWithIntrinsicBounds(null, null, email.getAttachment() == 1 ? context.getResources().getDrawable(R.drawable.inline_email_attch) : null, null);
        title.setText(TextUtils.isEmpty(email.getSubject()) ? "无主题" : email.getSubject());
        // Content is trimmed before the emptiness check, so text made only of whitespace also gets
        // the placeholder.
        content.setText(TextUtils.isEmpty(email.getContent().trim()) ? "此邮件没有文字内容" : email.getContent().trim());
        time.setText(DateUtil.formatSessionTime(email.getSentDate(), true));

        // Only the last row gets the full-width divider: with 3 rows, position 2 gives 2 + 1 == 3
        // and shows it, while rows 0 and 1 get the inset divider.
        if (adapter.getCount() == position + 1) {
            fullDivider.setVisibility(View.VISIBLE);
            marginDivider.setVisibility(View.GONE);
        } else {
            fullDivider.setVisibility(View.GONE);
            marginDivider.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.inline_email_item, null);
        newEmail = view.findViewById(R.id.new_email);
        fromAcount = (TextView) view.findViewById(R.id.tv_acount);
        title = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        fullDivider = view.findViewById(R.id.full_divider);
        marginDivider = view.findViewById(R.id.margin_divider);
        return view;
    }

}
