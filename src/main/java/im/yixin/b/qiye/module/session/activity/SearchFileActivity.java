/*
 * Lists the file messages of one chat session, newest first, under month headings, and opens a
 * preview when a file row is tapped. onCreate reads the session from the intent, wires a
 * ContactDataAdapter whose provider wraps each message in the shared files list as a
 * FileMessageContact row, then calls loadFiles. loadFiles replaces and re-sorts files and requests
 * an adapter reload, and it runs again whenever a revoke notification arrives. The revoke observer
 * is registered in onCreate and removed in onDestroy with the same instance.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.b.qiye.module.file.FileIconHelper;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFileActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {
    private ContactDataAdapter adapter;
    private ListView listView;
    View emptyView;
    List<IMMessage> files = new ArrayList<>();
    private String sessionId;
    private SessionTypeEnum sessionType;

    /**
     * The session type travels as its integer value; onCreate turns it back with typeOfValue,
     * falling back to 0 when the extra is absent.
     */
    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, SearchFileActivity.class);
        intent.putExtra("EXTRA_ID", sessionId);
        intent.putExtra("EXTRA_TYPE", sessionType.getValue());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_file_layout);
        sessionId = getIntent().getStringExtra("EXTRA_ID");
        sessionType = SessionTypeEnum.typeOfValue(getIntent().getIntExtra("EXTRA_TYPE", 0));
        listView = (ListView) findView(R.id.listview);
        listView.setOnItemClickListener(this);
        emptyView = findView(R.id.empty_view);
        // The provider reads the files field each time provide runs, so the list assigned later in
        // loadFiles is what it wraps; the group strategy instead receives the list object held at
        // this moment.
        adapter = new ContactDataAdapter(this, new FileDateGroupStrategy(files), new DataProvider(0) {
            @Override
            public List<BaseContactItem> provide(TextClassifier classifier, int type) {
                List<BaseContactItem> items = new ArrayList<>();
                for (IMMessage m : files) {
                    // Uses 0, the same value FileItemViewHolder is registered under below.
                    items.add(new ContactItem(new FileMessageContact(m), 0) {
                        @Override
                        public String belongsGroup() {
                            FileMessageContact contact = (FileMessageContact) getContact();
                            return formatMonthLabel(contact.message.getTime());
                        }

                        @Override
                        public int compareTo(ContactItem another) {
                            FileMessageContact thisContact = (FileMessageContact) getContact();
                            FileMessageContact anotherContact = (FileMessageContact) another.getContact();
                            if (thisContact.message.getTime() > anotherContact.message.getTime()) {
                                return -1;
                            } else if (thisContact.message.getTime() < anotherContact.message.getTime()) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                }
                return items;
            }
        });
        adapter.addViewHolder(0, FileItemViewHolder.class);
        adapter.addViewHolder(ItemTypes.LABEL, LabelViewHolder.class);
        listView.setAdapter(adapter);
        loadFiles();
        observeRevoke(true);
    }

    /**
     * True registers and false unregisters; both calls pass the same revokeObserver instance,
     * which is what lets onDestroy remove it.
     */
    private void observeRevoke(boolean enable) {
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, enable);
    }

    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            loadFiles();
        }
    };

    private void loadFiles() {
        // An empty message at time 0 anchors the query in this session, and the Integer.MAX_VALUE
        // limit keeps the query from being cut to a page size.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.file, anchor, Integer.MAX_VALUE)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> param) {
                        // The result replaces the list instead of appending to it, so a reload
                        // after a revoke drops the revoked message.
                        files = param;
                        Collections.sort(files, new Comparator<IMMessage>() {
                            @Override
                            public int compare(IMMessage lhs, IMMessage rhs) {
                                // 按时间倒序
                                if (lhs.getTime() > rhs.getTime()) {
                                    return -1;
                                } else if (lhs.getTime() < rhs.getTime()) {
                                    return 1;
                                }
                                return 0;
                            }
                        });
                        adapter.load(true);
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.logTrace("SearchPicActivity", "query msg by type failed, code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.logTrace("SearchPicActivity", "query msg by type exception:" + exception);
                    }
                });
    }


    @Override
    protected void onDestroy() {
        observeRevoke(false);
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseContactItem item = (BaseContactItem) adapter.getItem(position);
        // Month heading rows and empty positions are ignored, so only file rows reach the casts
        // below.
        if (item == null || item instanceof LabelItem) {
            return;
        }

        ContactItem contactItem = (ContactItem)item;
        IMMessage message = ((FileMessageContact)contactItem.getContact()).message;
        FilePreviewActivity.start(this, message,false,false);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    /**
     * Registers one heading per distinct month label, in the order labels first appear in the
     * list; the map only records labels already added. Example: labels A, A, B, A give add(A, 0,
     * A) and then add(B, 1, B).
     */
    static final class FileDateGroupStrategy extends ContactGroupStrategy {
        FileDateGroupStrategy(List<IMMessage> files) {
            int index = 0;
            Map<String, String> map = new HashMap<>();
            for (IMMessage m : files) {
                String monthLabel = formatMonthLabel(m.getTime());//格式化label
                if (!map.containsKey(monthLabel)) {
                    map.put(monthLabel, monthLabel);
                    add(monthLabel, index++, monthLabel);
                }
            }
        }
    }

    /**
     * Formats a timestamp as year and month in the default time zone. When that equals the label
     * for the current time, the current-month label is returned instead. Any two timestamps in the
     * same calendar month give equal labels. A new formatter is built on each call.
     */
    public static String formatMonthLabel(long timestamp) {
        SimpleDateFormat textFormat = new SimpleDateFormat("yyyy年MM月");
        String monthLabel = textFormat.format(new Date(timestamp));
        String currentMonthLabel = textFormat.format(new Date(System.currentTimeMillis()));
        monthLabel = monthLabel.equals(currentMonthLabel) ? "本月" : monthLabel;
        return monthLabel;
    }
    /**
     * Adapts a file message to the contact interface the adapter expects: the id is the message
     * uuid and the display name is the file name.
     */
    static final class FileMessageContact implements IContact {

        IMMessage message;

        FileMessageContact(IMMessage message) {
            this.message = message;
        }

        @Override
        public String getContactId() {
            return message.getUuid();
        }

        @Override
        public int getContactType() {
            return 0;
        }

        @Override
        public String getDisplayName() {
            // The cast to FileAttachment relies on loadFiles querying only file-type messages.
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            return attachment.getDisplayName();
        }

        public String getRealName() {
            return null;
        }

        public String getNickName() {
            return null;
        }
    }

    public static class FileItemViewHolder extends BaseContactViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        protected View fullDivider;
        protected View marginDivider;

        @Override
        public void refresh(ContactDataAdapter contactAdapter, int position, BaseContactItem item) {
            ContactItem contactItem = (ContactItem) item;
            FileMessageContact contact = (FileMessageContact) contactItem.getContact();
            FileAttachment attachment = (FileAttachment) contact.message.getAttachment();
            nameView.setText(attachment.getDisplayName());
            nameView.setTextColor(context.getResources().getColor(R.color.color_black_111111));
            sizeView.setText(FileUtil.formatFileSizePrecise(attachment.getSize()));
            iconView.setImageResource(FileIconHelper.getIconRes(attachment.getDisplayName()));
            // The last row shows the full-width divider. Any other row hides it and shows the
            // indented divider only when the next row is another file. Example: rows label, fileA,
            // fileB, label, fileC give fileA an indented divider, fileB none and fileC the full
            // divider.
            if (contactAdapter.getCount() == position + 1) {
                fullDivider.setVisibility(View.VISIBLE);
                marginDivider.setVisibility(View.GONE);
            } else {
                fullDivider.setVisibility(View.GONE);
                if (contactAdapter.getCount() > position + 1) {
                    Object nextItem = contactAdapter.getItem(position + 1);
                    if (nextItem instanceof LabelItem) {
                        marginDivider.setVisibility(View.GONE);
                    } else {
                        marginDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    marginDivider.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View inflate(LayoutInflater inflater) {
            // Looks up the child views once per inflated row; refresh reads these fields, so
            // inflate has to run for a holder before its first refresh.
            View view = inflater.inflate(R.layout.search_file_item, null);
            iconView = (ImageView) view.findViewById(R.id.iv_file_icon);
            nameView = (TextView) view.findViewById(R.id.tv_file_name);
            sizeView = (TextView) view.findViewById(R.id.tv_file_size_and_status);
            fullDivider = view.findViewById(R.id.full_divider);
            marginDivider = view.findViewById(R.id.margin_divider);
            return view;
        }
    }

}
