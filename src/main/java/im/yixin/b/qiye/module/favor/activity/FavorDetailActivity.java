/*
 * Shows one saved favorite. It reads the FavorModel from the launching intent, fills the header
 * with the sender name, avatar and favor time, then puts a fragment chosen by the favor's type
 * into the container. The "more" action opens a dialog offering forward and delete. Forward goes
 * through the contact selector with request code 1000, and onActivityResult builds a fresh IM
 * message from the favor's attachment and forwards it. The page closes itself when a Remote with
 * action 3021 arrives.
 */
package im.yixin.b.qiye.module.favor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.favor.fragment.AudioFragment;
import im.yixin.b.qiye.module.favor.fragment.ImageFragment;
import im.yixin.b.qiye.module.favor.fragment.OaFragment;
import im.yixin.b.qiye.module.favor.fragment.TextFragment;
import im.yixin.b.qiye.module.favor.fragment.ThirdFragment;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏详情页<br>
 */
public class FavorDetailActivity extends TActionBarActivity {
    /**
     * 头像
     **/
    private HeadImageView ivAvatar;
    /**
     * 用户名
     **/
    private TextView tvUserName;
    /**
     * 收藏时间
     **/
    private TextView tvFavorTime;

    /**
     * Set once in initView during onCreate. The menu, dialog and result handlers read it later, so
     * they rely on onCreate having run first.
     */
    private FavorModel favor;

    public static void start(Context context, FavorModel favor) {
        Intent intent = new Intent(context, FavorDetailActivity.class);
        // The model travels as a Serializable extra, and initView reads it back under the same
        // EXTRA_FAVOR key.
        intent.putExtra(FavorConstants.EXTRA_FAVOR, favor);
        context.startActivity(intent);
    }

    /**
     * Only action 3021 is handled here; every other remote action is ignored by this override.
     */
    @Override
    public void onReceiveRemote(final Remote remote) {
        // 收到该通知时关闭页面
        if (remote.action == 3021){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor_detail);
        // findViews must come first because initView writes straight into ivAvatar, tvUserName and
        // tvFavorTime.
        findViews();
        initView();
    }

    private void initView() {
        // The extra is expected to be present, as start guarantees; favor is dereferenced on the
        // next line without a null check.
        favor = (FavorModel) getIntent().getSerializableExtra(FavorConstants.EXTRA_FAVOR);
        // 判定，whether it's 特殊帐号
        boolean isSpecialAccount = SpecialContactEnum.isSpecialAccount(favor.getFromUid());
        // The display name comes from one of three branches: a special account uses its enum name;
        // a group favor uses "member-team" when the team qualifies; everything else uses the
        // contact name.
        String nick;
        if (isSpecialAccount) {
            SpecialContactEnum specialContactEnum = SpecialContactEnum.getSpecialContactByUid(favor.getFromUid());
            nick = specialContactEnum.getName();
        } else if (!TextUtils.isEmpty(favor.getFromGid())) {  // 来自群
            Team t = TeamCache.getInstance().getTeam(favor.getFromGid());
            // The group form is used only when the team is cached, the user belongs to it and it
            // has a non-empty name. Member name M and team name T give "M-T"; otherwise the name
            // falls back to the plain contact name.
            if (t != null && t.isMyTeam() && !TextUtils.isEmpty(t.getName())) {
                String memberName = TeamCache.getInstance().getMemberName(favor.getFromGid(), favor.getFromUid());
                nick = memberName + "-" + t.getName();
            } else {
                nick = ContactsDataCache.getInstance().getContactName(favor.getFromUid());
            }
        } else {
            nick = ContactsDataCache.getInstance().getContactName(favor.getFromUid());
        }
        tvUserName.setText(nick);
        String time = DateUtil.formatDayLabel(favor.getCreateTime());
        // The day label from DateUtil is substituted into the favor_start_from resource string.
        tvFavorTime.setText(getString(R.string.favor_start_from, time));

        TFragment fragment = null;

        if (isSpecialAccount) {
            // Special accounts get their bundled icon, after clearing any drawable already on the
            // view. Other senders load a remote avatar sized by the avatar_size_in_favor
            // dimension.
            ivAvatar.setImageDrawable(null);
            ivAvatar.setImageResource(SpecialContactEnum.getSpecialContactByUid(favor.getFromUid()).getIcon());
        } else {
            int avatarSizeInFavor = getResources().getDimensionPixelSize(R.dimen.avatar_size_in_favor);
            ivAvatar.loadAvatar(favor.getFromUid(), avatarSizeInFavor);
        }

        // 根据不同的类型
        int type = favor.getType();
        // A type outside these five cases leaves fragment null. The early return then shows the
        // header with no content area.
        switch (type) {
            case FavorConstants.TYPE_TEXT: // text
                fragment = TextFragment.newInstance(favor);
                break;
            case FavorConstants.TYPE_PIC: // image
                fragment = ImageFragment.newInstance(favor);
                break;
            case FavorConstants.TYPE_AUDIO: // audio
                fragment = AudioFragment.newInstance(favor);
                break;
            case FavorConstants.TYPE_THIRD: // third
                fragment = ThirdFragment.newInstance(favor);
                break;
            case FavorConstants.TYPE_OA: // oa
                fragment = OaFragment.newInstance(favor);
                break;
        }
        if (fragment == null) {
            return;
        }
        // The container id must be set before switchFragmentContent so the fragment lands in
        // R.id.container.
        fragment.setContainerId(R.id.container);
        switchFragmentContent(fragment);
    }

    private void findViews() {
        ivAvatar = (HeadImageView) findView(R.id.avatar);
        tvUserName = (TextView) findView(R.id.user_name);
        tvFavorTime = (TextView) findView(R.id.favor_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The listener is attached to the action view's "more" child rather than handled through
        // onOptionsItemSelected. If there is no action view, the menu shows but does nothing when
        // tapped.
        getMenuInflater().inflate(R.menu.menu_more, menu);

        MenuItem item = menu.findItem(R.id.item);
        View actionView = item.getActionView();
        if (actionView != null) {
            View viewMore = actionView.findViewById(R.id.more);
            viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is rebuilt on every tap, so the image cache is checked afresh each
                    // time. Capacity 2 covers the most it holds: forward plus delete.
                    List<String> items = new ArrayList<String>(2);
                    switch (favor.getType()) {
                        case FavorConstants.TYPE_TEXT:    // 转发
                            items.add(getString(R.string.menu_share_to_contact));
                            break;
                        case FavorConstants.TYPE_PIC:
                            // Images are forwardable only when a locally cached file exists,
                            // because onActivityResult builds the image message from that same
                            // cached file.
                            ImageAttachment attach = (ImageAttachment) FavorHelper.getAttach(favor);
                            File file = ImageHelper.getCachedFile(attach.getUrl());
                            if (file != null) {
                                items.add(getString(R.string.menu_share_to_contact));    // 转发
                            }
                            break;
                    }
                    // Delete is always offered and always comes last, whatever the type.
                    items.add(getString(R.string.delete));  // 删除
                    showMenu(items);
                }
            });
        }
        return true;
    }

    private void showMenu(List<String> items) {
        MenuDialog menuDialog = new MenuDialog(this, items, new MenuDialog.MenuItemClickListener() {
            @Override
            public void onButtonClick(int index, String text) {
                // Choices are matched by label text rather than index, because the index of delete
                // shifts depending on whether forward was added.
                if (TextUtils.equals(text, getString(R.string.menu_share_to_contact))) {//转发到联系人
                    // Request code 1000 must match the check in onActivityResult.
                    ContactSelectActivity.startForResult(FavorDetailActivity.this,
                            SelectorConfigs.forwardConfig(null), 1000);
                } else if (TextUtils.equals(text, getString(R.string.delete))) {//删除我的收藏
                    // Deletion is handed to FavorHelper using only the favor's message UUID.
                    FavorHelper.hintForDeleteFavor(FavorDetailActivity.this, favor.getMsgUUID());
                }
            }
        });
        menuDialog.show();
    }

    /**
     * 转发到联系人
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled selections, other request codes and missing result data are all ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null) {
            IMMessage message = null;
            // Only text and image favors produce a message. Other types leave message null, so
            // nothing is forwarded.
            switch (favor.getType()) {
                case FavorConstants.TYPE_TEXT:
                    String text = ((TextAttach) FavorHelper.getAttach(favor)).getMsg();
                    // The first two arguments are null here. The selector's result data is passed
                    // separately to forwardMessages.
                    message = MessageBuilder.createTextMessage(null, null, text);
                    break;
                case FavorConstants.TYPE_PIC:
                    ImageAttachment attach = (ImageAttachment) FavorHelper.getAttach(favor);
                    // The cached file is looked up again, since the menu offered forward only when
                    // it existed at that time.
                    File file = ImageHelper.getCachedFile(attach.getUrl());
                    message = MessageSender.createImageMessage(null, null, file);
                    FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
                    // The original attachment's extension is copied onto the new message's file
                    // attachment.
                    fileAttachment.setExtension(attach.getExtension());
                    break;
            }
            if (message != null) {
                // The built message, the selection result and a new TransferProxy go to
                // MessageForwardHelper, which does the sending.
                MessageForwardHelper.forwardMessages(this, data, message, new TransferProxy());
            }
        }
    }


}
