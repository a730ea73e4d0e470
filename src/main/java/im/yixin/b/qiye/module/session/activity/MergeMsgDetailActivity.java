/*
 * Lists the messages of a merged forward in a vertical RecyclerView, taking them either from an
 * IMMessage whose attachment is a MergeMsgsMessage or from a MergeMsgsInfo passed directly. Of the
 * two static starters, only startWithMergeInfo adds the delete entry. onCreateOptionsMenu builds a
 * popup menu anchored to the more action, and its items are routed through onOptionsItemSelected.
 * Forwarding opens the contact selector with request code 1008, and onActivityResult then wraps
 * mergeInfo in a new custom message and sends it to the first selected session. Remote action 3021
 * closes the screen.
 */
package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.session.imagesearch.MergeMsgAdapter;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.b.qiye.module.teamsns.adapter.ListPopupAdapter;
import im.yixin.b.qiye.module.teamsns.util.YXCompat;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并转发消息详情界面
 */
public class MergeMsgDetailActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * Null when the intent carries neither extra or reading it throws; onCreate then returns
     * before the title and list are set up.
     */
    protected MergeMsgsInfo mergeInfo;
    protected ListPopupWindow popupMenu;
    protected RecyclerView recyclerView;
    /**
     * A time tip entry comes first, then the merged messages; hasExpiredMergeMsg checks this list
     * before forwarding.
     */
    protected List<MergeMsg> msgList;
    protected MergeMsgAdapter adapter;
    /**
     * Upper bound for the popup's content width, computed once when the popup is built.
     */
    private int popupWidth;
    /**
     * Built only on the first menu creation, so showDeleteBtn must already be read in onCreate.
     */
    private List<MenuItem> menuItems;

    /**
     * True only for startWithMergeInfo; it adds the delete item to the popup.
     */
    protected boolean showDeleteBtn = false;

    public static void startWithMessage(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.setClass(context, MergeMsgDetailActivity.class);
        // The message's attachment must be a MergeMsgsMessage; otherwise the cast in onCreate
        // throws, the exception is caught, and the list is never set up.
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    public static void startWithMergeInfo(Context context, MergeMsgsInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, MergeMsgDetailActivity.class);
        intent.putExtra("mergemsg_info", info);
        intent.putExtra("need_delete_btn", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_detail);
        installToolbar();
        // Any failure while reading the extras, such as a bad cast or a null message, is only
        // printed, leaving mergeInfo null.
        try {
            showDeleteBtn = getIntent().getBooleanExtra("need_delete_btn", false);
            // When both extras are present, the message extra wins.
            if (getIntent().hasExtra("message")) {
                IMMessage message = (IMMessage) getIntent().getSerializableExtra("message");
                MergeMsgsMessage mergeMsgsMessage = (MergeMsgsMessage) message.getAttachment();
                mergeInfo = mergeMsgsMessage.mergeMsgs;
            } else if (getIntent().hasExtra("mergemsg_info")) {
                mergeInfo = (MergeMsgsInfo) getIntent().getSerializableExtra("mergemsg_info");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning here leaves recyclerView, msgList and adapter null, with only the layout and
        // toolbar set up.
        if (mergeInfo == null) {
            return;
        }
        getSupportActionBar().setTitle(mergeInfo.getTitle());
        recyclerView = (RecyclerView) findViewById(R.id.item_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        List<MergeMsg> list;
        // a time tip item goes first, followed by the merged messages
        if (mergeInfo.getData() != null) {
            // Capacity is the data size plus one for the tip. Example: three merged messages give
            // a four-item list with the tip at index 0.
            list = new ArrayList<>(mergeInfo.getData().size() + 1);
            list.add(MergeMsg.createTimeTipMergeMsg(mergeInfo.getData()));
            list.addAll(mergeInfo.getData());
        } else {
            // Null data gives an empty list with no time tip.
            list = new ArrayList<>();
        }
        msgList = list;
        adapter = new MergeMsgAdapter(this, msgList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onReceiveRemote(Remote r) {
        // Only action 3021 is handled; every other action is ignored.
        switch (r.action) {
            case 3021:
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.merge_msg_detail_menu, menu);
        MenuItem moreItem = menu.findItem(R.id.action_more);
        if (moreItem != null) {
            // The item gets a custom action view, so a tap goes to the anchor's click listener
            // below and opens the popup.
            View anchor = LayoutInflater.from(this).inflate(R.layout.view_merge_msg_detail_menu, null);
            MenuItemCompat.setActionView(moreItem, anchor);

            if (menuItems == null) {
                menuItems = new ArrayList<>();
                // The entries live in a detached MenuBuilder, not in the toolbar menu, and are
                // shown only through the popup's adapter.
                MenuBuilder menuBuilder = new MenuBuilder(MergeMsgDetailActivity.this);

                // forward to contact
                MenuItem forwardMsgItem = menuBuilder.add(0, R.id.action_send_contact, 0, R.string.menu_share_to_contact);
                menuItems.add(forwardMsgItem);

                if (showDeleteBtn) {
                    MenuItem deleteFavorItem = menuBuilder.add(0, R.id.action_delete_favor, 0, R.string.delete);
                    menuItems.add(deleteFavorItem);
                }
            }

            if (popupMenu == null) {
                popupMenu = new ListPopupWindow(MergeMsgDetailActivity.this, null, 0);
                popupMenu.setListSelector(getApplicationContext().getResources().getDrawable(R.drawable.byx_comm_list_item_selector_press));
                popupMenu.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.pops_bg));
                Resources resources = getApplicationContext().getResources();
                // Example: a 1080-pixel-wide display gives 864, and the smaller of that and the
                // preference-dialog width dimension is kept.
                popupWidth = Math.min(
                        resources.getDisplayMetrics().widthPixels * 4 / 5,
                        resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
                popupMenu.setAnimationStyle(R.style.AnimationUpDown);
                popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The item is offered to the activity first, then to each fragment in turn
                        // until one handles it; the popup is dismissed either way.
                        MenuItem menuItem = (MenuItem) adapterView.getAdapter().getItem(i);
                        if (!onOptionsItemSelected(menuItem)) {
                            List<Fragment> fragments = MergeMsgDetailActivity.this.getSupportFragmentManager().getFragments();
                            if (fragments != null) {
                                for (int index = 0; index < fragments.size(); index++) {
                                    Fragment fragment = fragments.get(index);
                                    if (fragment != null && fragment.onOptionsItemSelected(menuItem)) {
                                        break;
                                    }
                                }
                            }
                        }
                        popupMenu.dismiss();
                    }
                });
                popupMenu.setModal(true);
            }

            // A new adapter is set each time the menu is created, and the content width is the
            // widest entry capped at popupWidth.
            ListPopupAdapter popupAdapter = new ListPopupAdapter(this, menuItems);
            popupMenu.setAdapter(popupAdapter);
            popupMenu.setContentWidth(
                    Math.min(
                            YXCompat.getMaxWidth(popupAdapter),
                            popupWidth));

            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored to the tapped view at show time. Example: a 56-pixel
                    // action bar gives -44.8, truncated to an offset of -44, which lifts the popup
                    // over the bar.
                    popupMenu.setAnchorView(v);
                    // 覆盖默认设置, 像素单位
                    popupMenu.setVerticalOffset((int) (-getSupportActionBar().getHeight() * 4.0f / 5.0f));
                    popupMenu.show();
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_contact:
                // If any item has expired, forwarding is blocked and the failure dialog is shown;
                // returning true here skips the super call.
                if (FileUtil.hasExpiredMergeMsg(msgList)) {
                    MessageDialogs.showForwardFailedDialog(MergeMsgDetailActivity.this, 1, null);
                    return true;
                }

                if (popupMenu != null) {
                    popupMenu.dismiss();
                }

                // The selection comes back through onActivityResult with request code 1008.
                ContactSelectActivity.startForResult(this, SelectorConfigs.forwardConfig(mergeInfo), 1008);
                break;
            case R.id.action_delete_favor:
                FavorHelper.hintForDeleteFavor(MergeMsgDetailActivity.this, mergeInfo.getMsgIdForFavor());
                break;
            default:
                break;
        }
        // Both handled cases still fall through here, so super's return value is the result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1008:
                    if (data != null) {
                        // Only the first selected session is used; any other selections are
                        // ignored.
                        List<Pair<String, Integer>> pairList = MessageForwardHelper.getSelectedSessions(data);
                        if (!ListUtils.isEmpty(pairList)) {
                            Pair<String, Integer> pair = pairList.get(0);
                            SessionTypeEnum sessionTypeEnum = null;
                            // Type code 1 maps to P2P and 2 to Team; any other code leaves the
                            // type null, so nothing is sent.
                            if (1 == pair.second) {
                                sessionTypeEnum = SessionTypeEnum.P2P;
                            } else if (2 == pair.second) {
                                sessionTypeEnum = SessionTypeEnum.Team;
                            }
                            String sessionId = pair.first;
                            if (sessionId != null && sessionTypeEnum != null && mergeInfo != null) {
                                //发送
                                IMMessage mergeMessage = MessageBuilder.createCustomMessage(sessionId, sessionTypeEnum, new MergeMsgsMessage(mergeInfo));
                                if (mergeMessage != null) {
                                    if (MessageForwardHelper.forwardToSession(this, mergeMessage, sessionId, sessionTypeEnum, new TransferProxy())) {
                                        // The sent toast appears only when forwardToSession
                                        // returns true.
                                        ToastUtil.showToast(this, getString(R.string.has_send));
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
}
