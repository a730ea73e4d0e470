/*
 * Lists mailbox messages from EmailProvider through a ContactDataAdapter with one view holder
 * type, and lets the user open, delete or compose mail. onCreate refreshes the auth cookie when
 * EmailProvider reports it expired, builds the adapter before binding it to the list, adds the
 * write and settings menu, and clears the unread count for the mail session id from EmailHelper.
 * While the page is resumed, that id is set as the chatting account in MsgService, and onPause
 * resets it. The list reloads on resume, on remote actions 3011 and 3012, after an item is opened
 * and after a delete.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.EmailItem;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.email.holder.InlineEmailViewHolder;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 企业邮箱列表页
 */

public class InlineEmailListActivity extends TActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static void start(Context context) {

        Intent intent = new Intent(context, InlineEmailListActivity.class);

        context.startActivity(intent);
    }


    private ListView listView;

    private ContactDataAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inline_email_list);

        refreshCookie();
        // initAdapter must come before initViews, which sets mAdapter on the list view.
        initAdapter();
        initViews();
        trackEvent(AnalyticsEvents.EventName.IntoEnterMailMobile, null);

        initRightMenu();

        // 清空未读
        NIMClient.getService(MsgService.class).clearUnreadCount(EmailHelper.getUID(), SessionTypeEnum.P2P);
    }

    private void initRightMenu() {
        View layout = ActionBarHelper.addCustomActionBarView(this, R.layout.inline_email_list_menu, -2);
        layout.findViewById(R.id.menu_write).setOnClickListener(this);
        layout.findViewById(R.id.menu_setting).setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sets the mail session as the current chatting account while the page is visible; onPause
        // sets it back to none.
        NIMClient.getService(MsgService.class).setChattingAccount(EmailHelper.getUID(), SessionTypeEnum.P2P);

        refresh();
    }

    @Override
    protected void onPause() {

        // The chatting account is reset before super.onPause, so the session stops being current
        // as the page leaves the foreground.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);

        super.onPause();
    }

    private void refresh() {
        // Reloads through the IDataProvider set in initAdapter, which returns
        // EmailProvider.provider() whatever classifier and flags it receives.
        mAdapter.load(true);
    }

    private void refreshCookie() {
        // Authentication is sent again only when EmailProvider reports the stored time as invalid;
        // otherwise the existing cookie is kept.
        if (EmailProvider.isInvalidTime()) {
            // 重新获取cookie
            FNHttpClient.authInlineEmail(this, ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
        }
    }

    private void initAdapter() {
        mAdapter = new ContactDataAdapter(this, new ContactGroupStrategy(), new IDataProvider() {
            @Override
            public List<BaseContactItem> provide(TextClassifier textClassifier, int flags) {
                return EmailProvider.provider();
            }

            @Override
            public int getDataTypeCount() {
                // A single data type, matching the single view holder registered at index 0 below.
                return 1;
            }
        });
        mAdapter.addViewHolder(0, InlineEmailViewHolder.class);
    }

    @Override
    public void onBackPressed() {
        // Clears the unread count again when leaving by back, as onCreate did on entry.
        NIMClient.getService(MsgService.class).clearUnreadCount(EmailHelper.getUID(), SessionTypeEnum.P2P);
        super.onBackPressed();
    }

    private void initViews() {
        listView = findView(R.id.listview);
        // The empty view shows when the provider returns no items.
        listView.setEmptyView(findView(R.id.empty_view));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 3011:
            case 3012:
                refresh();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row's item is taken as a ContactItem wrapping an EmailItem; the cast relies on the
        // provider producing only that shape.
        EmailItem item = (EmailItem) ((ContactItem) mAdapter.getItem(position)).getContact();

        // 启动详情页
        EmailWebViewActivity.viewEmail(this, item.getEmail());
        // 更新已读状态
        EmailTableHelper.updateReadState(item.getEmail().getMid());

        // Reloads so that the opened row shows its new read state.
        refresh();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        EmailItem item = (EmailItem) ((ContactItem) mAdapter.getItem(position)).getContact();
        showDeleteDialog(item.getEmail().getMid(), item.getEmail().getMsgId());
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }


    /**
     * mid keys the local table row and its attachment lookup; msgId keys the message removed
     * through EmailHelper.
     */
    private void showDeleteDialog(final String mid, final String msgId) {
        ListDialog dialog = new ListDialog(this);
        dialog.addItem(R.string.inline_email_delete, new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                // 附件地址，用于删除附件
                String url = EmailTableHelper.getAttachUrl(mid);
                // 删除
                EmailTableHelper.delete(mid);
                // The attachment URL was fetched by mid before the row was deleted; the message is
                // removed next, then the attachments at that URL.
                EmailHelper.deleteMsg(msgId);
                EmailHelper.cleanAttachments(url);

                // 更新列表
                mAdapter.load(true);
            }
        });
        dialog.addItem(R.string.cancel, new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the write and settings menu views are registered with this listener.
        switch (v.getId()) {
            case R.id.menu_write:
                // 写邮件
                trackEvent(AnalyticsEvents.EventName.IntoWriteMail, null);
                SendInlineEmailActivity.start(this);
                break;
            case R.id.menu_setting:
                // 邮箱设置
                InlineEmailSettingActivity.start(this);
                break;
        }
    }


}
