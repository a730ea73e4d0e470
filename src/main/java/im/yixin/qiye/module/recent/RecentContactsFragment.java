/*
 * Builds the list and its empty text in code, then, once the activity is created, wires clicks,
 * registers for Remote events and incoming messages, and loads. Every load goes through
 * reload(boolean): it asks the shared RecentManager for contacts, keeps the ones accept allows,
 * sorts them with ORDER and swaps them into items, which the adapter reads. The unread total goes
 * to the optional listener after each load and after a click clears a session's count. The
 * registrations made in onActivityCreated are undone in onDestroy.
 */
package im.yixin.qiye.module.recent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.module.session.helper.DraftManager;
import im.yixin.qiye.module.session.helper.MessageHelper;

/**
 * 最近会话列表：置顶的在前，其余按最后时间倒序；显示名字、摘要（草稿优先）、时间和未读数。
 * 点击打开会话（交给 listener），长按可置顶/取消置顶或删除会话。
 * 收到消息、会话变更（Remote 20000/3035、20000/20001）或回到前台时重新加载。
 */
public class RecentContactsFragment extends TFragment {

    public ListView listView;

    /**
     * Optional host callbacks, null-checked at every use; without them a click only clears the
     * unread count, and summaries skip the attachment and title fallbacks.
     */
    public RecentListener listener;

    private TextView emptyView;

    /**
     * Rows currently shown, in display order; replaced as a whole after each load and read by
     * position by the adapter and the click handlers.
     */
    private final List<RecentContact> items = new ArrayList<RecentContact>();

    private RecentAdapter adapter;

    private final RemoteReceiver receiver = new RemoteReceiver() {
        @Override
        public void onReceive(Remote r) {
            // Only group 20000 with action 3035 or 20001 triggers a reload; 20001 also has the
            // manager drop its cache first.
            if (r.what == 20000 && (r.action == 3035 || r.action == 20001)) {
                // 3035: the manager changed its cached sessions (top, sort time); the cache stays,
                // so a top reply that arrives meanwhile still finds its session
                reload(r.action != 3035);
            }
        }
    };

    /**
     * Any batch of received messages triggers a fresh reload, whichever sessions it belongs to.
     */
    private final Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty text overlays the list in the same frame and becomes visible only when a load
        // yields no rows.
        FrameLayout root = new FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(inflater.getContext());
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, not in onCreateView, and onResume checks for it to know
        // whether this setup has run.
        adapter = new RecentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentContact r = items.get(position);
                // Clears unread both in the SDK and on the in-memory object, so the badge and the
                // total update at once without waiting for a reload.
                if (r.getUnreadCount() > 0) {
                    NIMClient.getService(MsgService.class).clearUnreadCount(r.getContactId(), r.getSessionType());
                    r.setUnreadCount(0);
                    adapter.notifyDataSetChanged();
                    notifyUnread();
                }
                if (listener != null) {
                    listener.onRecentUpdated(r);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(items.get(position));
                return true;
            }
        });
        // Registered here and released in onDestroy; the two places must stay paired.
        receiver.bind(true);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until onActivityCreated has built the adapter; after that, every resume reloads
        // with a fresh query.
        if (adapter != null) {
            reload();
        }
    }

    @Override
    public void onDestroy() {
        receiver.bind(false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
        super.onDestroy();
    }

    protected final void reload() {
        reload(true);
    }

    /** Shows the manager's sessions; fresh: queries them again first. */
    private void reload(boolean fresh) {
        final RecentManager manager = RecentManager.Holder.instance;
        if (fresh) {
            manager.clearCache();
        }
        manager.loadRecentContacts(new RecentManager.LoadListener() {
            @Override
            public void onLoaded() {
                // The callback may arrive after the fragment is detached; returning then keeps it
                // from touching views or the listener.
                if (!isAdded()) {
                    return;
                }
                // Filtering and sorting happen on a new list, and items is replaced only after
                // sorting.
                List<RecentContact> list = new ArrayList<RecentContact>();
                for (RecentContact r : manager.contacts) {
                    if (accept(r)) {
                        list.add(r);
                    }
                }
                Collections.sort(list, ORDER);
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                notifyUnread();
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        });
    }

    /**
     * 列表里显示哪些会话；子类可筛选
     */
    protected boolean accept(RecentContact r) {
        // By default every session the manager holds is shown.
        return true;
    }

    /**
     * 当前显示的会话
     */
    protected final List<RecentContact> getItems() {
        // Returns the live list rather than a copy, so its contents change on every reload.
        return items;
    }

    /**
     * Sums unread counts over the displayed rows only, so sessions rejected by accept add nothing
     * to the total.
     */
    private void notifyUnread() {
        int unread = 0;
        for (RecentContact r : items) {
            unread += r.getUnreadCount();
        }
        if (listener != null) {
            listener.onUnreadCountChanged(unread);
        }
    }

    private void showMenu(final RecentContact r) {
        // The first menu label depends on the current top state; that item toggles it and the
        // second deletes the session.
        final boolean top = RecentManager.isTop(r);
        String[] menu = {top ? "取消置顶" : "置顶", "删除该聊天"};
        new AlertDialog.Builder(getActivity())
                .setTitle(DisplayNameHelper.getDisplayName(r.getContactId(), r.getSessionType()))
                .setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            RecentManager.setTop(r, !top);
                        } else {
                            // Deletes in the SDK and from the manager's list, then reloads with a
                            // fresh query.
                            NIMClient.getService(MsgService.class).deleteRecentContact(r);
                            RecentManager.Holder.instance.removeRecent(r);
                            reload();
                        }
                    }
                }).show();
    }

    /**
     * 置顶在前，再按最后排序时间倒序
     */
    private static final Comparator<RecentContact> ORDER = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact a, RecentContact b) {
            // Top state decides first: a top session with sort time 100 still precedes an ordinary
            // one with 500. Otherwise larger times come first, so 300 precedes 200, found by
            // comparing the two longs rather than subtracting them.
            boolean ta = RecentManager.isTop(a);
            boolean tb = RecentManager.isTop(b);
            if (ta != tb) {
                return ta ? -1 : 1;
            }
            long la = RecentManager.getLastSortTime(a);
            long lb = RecentManager.getLastSortTime(b);
            return la == lb ? 0 : (la > lb ? -1 : 1);
        }
    };

    /**
     * Picks the first summary available: saved draft text with a prefix, the last real message
     * when the entry is a local draft message, the listener's attachment summary, the stored
     * content, the listener's title, and finally an empty string.
     */
    private String summaryOf(RecentContact r) {
        String draft = DraftManager.InstanceHolder.instance.getDraft(r.getContactId());
        if (!TextUtils.isEmpty(draft)) {
            return "[草稿] " + draft;
        }
        if (r.getMsgStatus() == MsgStatusEnum.draft) {
            MsgService service = NIMClient.getService(MsgService.class);
            // Looks up the session's recent message by its uuid; if it is not a local draft
            // message, the later fallbacks apply.
            List<IMMessage> last = service.queryMessageListByUuidBlock(Collections.singletonList(r.getRecentMessageId()));
            if (!last.isEmpty() && MessageHelper.isDraftMessage(last.get(0))) {
                // 草稿已清空：本地草稿消息不算，显示在它之前的最后一条真实消息
                do {
                    // Steps back one message at a time from the previous result until a non-draft
                    // message is found or the history runs out.
                    last = service.queryMessageListExBlock(last.get(0), QueryDirectionEnum.QUERY_OLD, 1, false);
                } while (!last.isEmpty() && MessageHelper.isDraftMessage(last.get(0)));
                return last.isEmpty() ? "" : RecentHelper.getMessageSummary(last.get(0));
            }
        }
        // A null summary from the listener falls through to the text content.
        if (r.getAttachment() != null && listener != null) {
            String s = listener.getAttachmentSummary(r.getAttachment());
            if (s != null) {
                return s;
            }
        }
        if (!TextUtils.isEmpty(r.getContent())) {
            return r.getContent();
        }
        if (listener != null) {
            String title = listener.getRecentTitle(r);
            if (title != null) {
                return title;
            }
        }
        return "";
    }

    /**
     * Child views of one row, kept as the row's tag so a recycled row needs no lookups.
     */
    private static final class RowViews {
        HeadImageView head;
        TextView name;
        TextView summary;
        TextView time;
        TextView unread;
    }

    private final class RecentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViews row;
            // Only new rows are built; a recycled row already carries the RowViews tag set in
            // createRow.
            if (convertView == null) {
                convertView = createRow(parent);
            }
            row = (RowViews) convertView.getTag();
            RecentContact r = items.get(position);
            // Team sessions show a fixed group icon; all others load the avatar for the contact
            // account.
            if (r.getSessionType() == SessionTypeEnum.Team) {
                row.head.setImageResource(R.drawable.icon_group);
            } else {
                row.head.setAccount(r.getContactId());
            }
            row.name.setText(DisplayNameHelper.getDisplayName(r.getContactId(), r.getSessionType()));
            row.summary.setText(summaryOf(r));
            // A time of zero or less shows nothing.
            row.time.setText(r.getTime() > 0 ? DateUtil.formatSessionTime(r.getTime(), true) : "");
            int unread = r.getUnreadCount();
            row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // Counts above 99 are capped, so 150 shows "99+"; a zero count hides the badge.
            row.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            // Top sessions get a light grey background and others are set transparent, so a
            // recycled row loses an earlier highlight.
            convertView.setBackgroundColor(RecentManager.isTop(r) ? 0xFFF2F2F2 : Color.TRANSPARENT);
            return convertView;
        }

        private View createRow(ViewGroup parent) {
            android.content.Context c = parent.getContext();
            // Padding and avatar size are given as 10dp and 44dp and converted to pixels for this
            // screen.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, c.getResources().getDisplayMetrics());
            int headSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, c.getResources().getDisplayMetrics());
            LinearLayout rowLayout = new LinearLayout(c);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setPadding(pad, pad, pad, pad);
            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            RowViews row = new RowViews();
            row.head = new HeadImageView(c);
            rowLayout.addView(row.head, new LinearLayout.LayoutParams(headSize, headSize));
            LinearLayout texts = new LinearLayout(c);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            row.name = new TextView(c);
            row.name.setSingleLine(true);
            row.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.summary = new TextView(c);
            row.summary.setSingleLine(true);
            row.summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(row.name);
            texts.addView(row.summary);
            // Zero width with weight 1 lets the name and summary column take all the space left
            // between the avatar and the time column.
            rowLayout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout right = new LinearLayout(c);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            row.time = new TextView(c);
            row.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.unread = new TextView(c);
            row.unread.setTextColor(Color.WHITE);
            row.unread.setBackgroundColor(Color.RED);
            row.unread.setGravity(Gravity.CENTER);
            right.addView(row.time);
            right.addView(row.unread);
            rowLayout.addView(right);
            rowLayout.setTag(row);
            return rowLayout;
        }
    }
}
