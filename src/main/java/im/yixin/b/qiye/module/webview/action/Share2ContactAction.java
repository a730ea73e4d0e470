/*
 * Shares the web page currently shown in the fragment with contacts or teams the user picks, as a
 * URL-share chat message. excute opens the forward picker and registers with JsActionManager. On a
 * confirmed result, onActivityResult passes the current URL and the page HTML to
 * ClipBoardDetectManager to get the link's title, summary and image. When parsing finishes, a
 * missing summary or title is filled in, and sendMsg builds one custom message and forwards it to
 * each picked session. A toast appears when the last forward reports success.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.ClipBoardDetectManager;
import im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task.UrlTask;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class Share2ContactAction extends JsAction {

    public Share2ContactAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        // The request code is set before saveAction so the manager can match the picker's result
        // to this action.
        requsetCode = RequestCode.SHARE_TO_CONTACT;
        SelectorOptions options = SelectorConfigs.forwardConfig("");
        ContactSelectActivity.start(mActivity, options, requsetCode);
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String url = mFragment.getCurrentUrl();
            // The picks are read now and kept final, so the parse listener can still use them
            // after this method returns.
            final List<String> contactId = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
            final List<Integer> types = SelectorResultCache.getResultTypes();
            // The title lookup reports through the listener, and the message is only sent from
            // onUrlParsed. No reply is sent to the page's JavaScript on this path.
            ClipBoardDetectManager.getInstance().getUrlTitle(url, mFragment.getWebHtmlContent(), new UrlTask.UrlParseListener() {
                @Override
                public void onUrlStartParse(String url) {

                }

                @Override
                public void onUrlParsed(String url, String title, String content, String imageUrl, byte[] imageBitmap) {
                    // A page with no summary gets the URL's host name as its content text.
                    if (TextUtils.isEmpty(content)) {
                        content = Uri.parse(url).getHost();
                    }
                    if (TextUtils.isEmpty(title)) {
                        // With no title, the title becomes the teamsns_link_share_default string
                        // formatted with the current user's name.
                        String userName = TeamsnsUtil.getUserName(NimKit.getAccount());
                        title = UserSession.getContext().getString(R.string.teamsns_link_share_default, userName);
                    }
                    UrlShare param = UrlShare.create(title, imageUrl, content, url);
                    sendMsg(contactId, types, param);
                }
            });
        }
    }

    private void sendMsg(List<String> contactId, List<Integer> types, UrlShare param) {
        // One message object is built and forwarded to every recipient.
        IMMessage message = MessageBuilder.createCustomMessage(null, null, new UrlShareMessage(param));

        Context sender = mActivity;
        // This flag is overwritten by each forward, so the toast below depends only on the last
        // recipient's result.
        boolean isSent = false;
        TransferProxy proxy = new TransferProxy();
        String hasSend = sender.getResources().getString(R.string.has_send);

        if (!ListUtils.isEmpty(contactId)) {
            List<Pair<String, Integer>> contacts = new ArrayList<>(1);
            // contactId and types are paired by index, so types is read at every index of
            // contactId.
            for (int i = 0; i < contactId.size(); i++) {
                contacts.add(new Pair<String, Integer>(contactId.get(i), types.get(i)));
            }
            for (Pair<String, Integer> pair : contacts) {
                String id = pair.first;
                int type = pair.second;
                // The session type stays null for a type other than Contact or Team, and is passed
                // to the forward helper unchanged.
                SessionTypeEnum sessionTypeEnum = null;
                if (IContact.Type.Contact == type) {
                    sessionTypeEnum = SessionTypeEnum.P2P;
                } else if (IContact.Type.Team == type) {
                    sessionTypeEnum = SessionTypeEnum.Team;
                }
                isSent = MessageForwardHelper.forwardToSession(
                        sender,
                        message,
                        id,
                        sessionTypeEnum,
                        proxy);
            }

            // contacts has one pair per id, so it is non-empty whenever this block runs. The toast
            // then shows only if the last forward succeeded.
            if (!TeamsnsUtil.listEmpty(contacts)) {
                if (isSent) {
                    ToastUtil.showToast(sender, hasSend);
                }
            }
        }
    }
}
