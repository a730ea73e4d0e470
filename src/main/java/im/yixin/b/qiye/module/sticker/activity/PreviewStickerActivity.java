/*
 * Shows a single sticker message enlarged and offers a menu to forward it to contacts or, for
 * messages not sent by the user, add it to the user's stickers. The message arrives as a
 * serializable intent extra and is read in initView, which also sizes and loads the image.
 * Forwarding goes through a contact picker and completes in onActivityResult. Adding sends a
 * request and keeps its transaction so onReceiveRemote can match the reply.
 */
package im.yixin.b.qiye.module.sticker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.helper.UiHelper;
import im.yixin.b.qiye.module.sticker.loader.Loader;
import im.yixin.b.qiye.module.sticker.view.StickerImageView;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.b.qiye.network.http.trans.AddCollectStickerTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览表情布局页面
 *
 */
public class PreviewStickerActivity extends TActionBarActivity {

    /**
     * Key under which start stores the IMMessage; initView reads it back with
     * getSerializableExtra.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    private IMMessage message;
    private StickerImageView sticker;
    private View btnAction;
    /**
     * Transaction of the latest add request; a reply is processed only when its transaction is the
     * same as this one.
     */
    private FNHttpsTrans fnHttpsTrans;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, PreviewStickerActivity.class);
        intent.putExtra(EXTRA_DATA, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_sticker);
        // findViews must run before initView, which sets a listener on btnAction and resizes
        // sticker.
        findViews();
        installToolbar();
        initView();
    }

    /**
     * Shows a progress dialog, sends the add request for the message's emoji and keeps the
     * returned transaction for matching in onReceiveRemote. The message attachment must be an
     * EmojiMessage.
     */
    private void addSticker() {
        ProgressDialogs.show(this, getString(R.string.adding_hint), false);
        EmojiMessage emojiMessage = (EmojiMessage) message.getAttachment();
        fnHttpsTrans = StickerHelper.addCustomStickerRequest(this, emojiMessage.emoji);

    }


    private void dispatchMsgToOther() {
        // Opens the contact picker with request code 1000; onActivityResult checks for the same
        // code before forwarding.
        ContactSelectActivity.start(this, SelectorConfigs.forwardConfig(message), 1000);

    }

    private void initView() {
        btnAction.setOnClickListener(menuClickAction);

        int wPx = ScreenUtil.dpToPx(110f);
        int hPx = ScreenUtil.dpToPx(110f);
        // message is set here, not earlier in onCreate, so any code that reads it must run after
        // initView.
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_DATA);
        EmojiMessage emojiMessage = (EmojiMessage) message.getAttachment();
        EmojiInfo emoji = emojiMessage.emoji;

        // The emoji's own width and height go to calcFitSize with the 110dp limits; its first and
        // second values become the view's width and height.
        int[] wh = ImageUtil.calcFitSize(emoji.getW(), emoji.getH(), wPx, hPx);
        ViewGroup.LayoutParams lp = sticker.getLayoutParams();
        lp.width = wh[0];
        lp.height = wh[1];
        sticker.setLayoutParams(lp);


        Loader.getInstance().load(sticker,
                false,
                true,
                null,
                emoji.getCategory(),
                emoji.getName(),
                emoji.getUrl(),
                emoji.getSuffix(),
                true);
    }

    /**
     * The Out direction means the current user sent the message.
     */
    private boolean isMsgSendByMe() {
        return message.getDirect() == MsgDirectionEnum.Out;
    }

    private View.OnClickListener menuClickAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The forward entry is always listed. The add entry appears only for messages the user
            // did not send, so the list holds one or two labels.
            List<String> labels = new ArrayList<>(2);
            labels.add(getString(R.string.tel_con_send_contact));
            if (!isMsgSendByMe()) {
                labels.add(getString(R.string.add_to_emoji));
            }

            MenuDialog menuDialog = new MenuDialog(PreviewStickerActivity.this, labels, new MenuDialog.MenuItemClickListener() {
                @Override
                public void onButtonClick(int position, String name) {
                    // The choice is matched by comparing label text against the same string
                    // resources used to build the list, not by position, because the list length
                    // varies.
                    if (TextUtils.equals(name, getString(R.string.tel_con_send_contact))) {
                        dispatchMsgToOther();
                        return;
                    }
                    if (TextUtils.equals(name, getString(R.string.add_to_emoji))) {
                        // 被添加消息的发送者不能添加
                        if (isMsgSendByMe()) {
                            return;
                        }
                        addSticker();
                    }
                }
            });
            menuDialog.show();
        }
    };

    private void findViews() {
        sticker = (StickerImageView) findViewById(R.id.sticker);
        btnAction = findViewById(R.id.btn_action);
    }



    @Override
    public void onReceiveRemote(final Remote remote) {
        if (remote == null) {
            return;
        }

        if (remote.action == 2077) {
            AddCollectStickerTrans trans = (AddCollectStickerTrans) remote.getObject();
            // Only the reply to this screen's own add request is handed to processAddResult.
            if (trans.same(fnHttpsTrans)) {
                UiHelper.processAddResult(this, trans);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only when the picker for request 1000 returned OK with data. A cancelled picker
        // does nothing.
        if (resultCode == RESULT_OK && requestCode == 1000 && data != null) {
            MessageForwardHelper.forwardMessages(this, data, message, null);
        }
    }
}
