/*
 * Builds one tappable text entry in code and refills it from stored preferences and the mail
 * table. onCreateView creates it, onActivityCreated fills it once, and onReceiveRemote refills it
 * on the listed events. No mail or bind state is kept between fills. A tap rechecks the bind state
 * itself, so it follows the stored list even if the text is stale.
 */
package im.yixin.b.qiye.module.work.email.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailListActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

import java.util.List;

/**
 * The company mailbox entry on the work tab, for users of a company mailbox: the unread count when
 * the user's address is bound (a tap opens the mail list), otherwise a tip to bind it.
 */
public class EmailContainerFragment extends TFragment {

    /**
     * Null until onCreateView runs, which is why refresh returns early before then.
     */
    private TextView entryView;

    @Override
    public int getContainerId() {
        return R.id.container_email;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        entryView = new TextView(inflater.getContext());
        // Converts 12 dp to pixels and truncates, e.g. density 1.5 gives 18 px and 2.75 gives 33
        // px.
        int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        entryView.setPadding(padding, padding, padding, padding);
        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBound()) {
                    InlineEmailListActivity.start(v.getContext());
                } else {
                    InlineEmailBindActivity.start(v.getContext());
                }
            }
        });
        return entryView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fill waits until here because refresh needs the fragment added and the view
        // created.
        refresh();
    }

    private static boolean isBound() {
        // A missing preference reads as "[]", an empty list, so the user counts as unbound;
        // binding means the account's contact address appears in this list.
        List<String> list = JSON.parseArray(FNPreferences.BIND_INLINE_MAIL.getString("[]"), String.class);
        String email = ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount());
        return list != null && list.contains(email);
    }

    /**
     * Shown only for company-mailbox users once the bind state is loaded.
     */
    public void refresh() {
        if (entryView == null || !isAdded()) {
            return;
        }
        // The loaded flag defaults to false, so the entry stays hidden until bind info is stored.
        if (!UserSession.isBiz() || !FNPreferences.IS_LOAD_BIND_INLINE_EMAIL.getBoolean(false)) {
            entryView.setVisibility(View.GONE);
            return;
        }
        entryView.setVisibility(View.VISIBLE);
        if (isBound()) {
            int count = EmailTableHelper.getUnreadCount();
            // Counts above 99 show as 99, e.g. 150 shows 99; zero or a negative count shows the
            // empty text.
            entryView.setText(count > 0
                    ? getString(R.string.email_notify) + "  " + getString(R.string.email_notify_unread_count, Math.min(count, 99))
                    : getString(R.string.email_notify) + "  " + getString(R.string.email_notify_empty));
        } else {
            entryView.setText(getString(R.string.email_notify) + "  " + getString(R.string.email_notify_tip));
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Bind info loaded (2067), mails changed (3012), unread changed (3015).
        if (remote.action == 2067 || remote.action == 3012 || remote.action == 3015) {
            refresh();
        }
    }
}
