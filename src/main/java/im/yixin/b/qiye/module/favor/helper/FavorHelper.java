package im.yixin.b.qiye.module.favor.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.FavorTableHelper;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorManager;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * Helpers of the favorites: reading a favor's content, its search key, the delete confirmation,
 * and applying what the server answers.
 */
public class FavorHelper {

    /**
     * Client type of this app in the server's favor-change pushes (1 = Android).
     */
    private static final int CLIENT_SELF = 1;

    /**
     * The favor's content as its attachment object: TextAttach (text), AudioAttachment,
     * ImageAttachment, FileAttachment, AppAideInfo (OA and third-party app messages), UrlShare
     * (links) or MergeMsgsInfo (merged messages). Null for an empty content or an unknown type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getAttach(FavorModel favor) {
        if (favor == null || TextUtils.isEmpty(favor.getContent())) {
            return null;
        }
        String content = favor.getContent();
        Object attach = null;
        switch (favor.getType()) {
            case FavorConstants.TYPE_TEXT:
                attach = JSON.parseObject(content, TextAttach.class);
                break;
            case FavorConstants.TYPE_AUDIO: {
                AudioAttachment audio = new AudioAttachment();
                audio.fromJson(content);
                attach = audio;
                break;
            }
            case FavorConstants.TYPE_PIC: {
                ImageAttachment image = new ImageAttachment();
                image.fromJson(content);
                attach = image;
                break;
            }
            case FavorConstants.TYPE_FILE: {
                FileAttachment file = new FileAttachment();
                file.fromJson(content);
                attach = file;
                break;
            }
            case FavorConstants.TYPE_OA:
            case FavorConstants.TYPE_THIRD:
                attach = JSON.parseObject(content, AppAideInfo.class);
                break;
            case FavorConstants.TYPE_LINK:
                attach = JSON.parseObject(content, UrlShare.class);
                break;
            case FavorConstants.TYPE_MERGE:
                attach = JSON.parseObject(content, MergeMsgsInfo.class);
                break;
            default:
                break;
        }
        return (T) attach;
    }

    /**
     * The text a favor is found by: the message text, the file name, the link's title and
     * description, the card's titles and content, or the merged messages' title, joined with
     * SEARCH_DELIMITER.
     */
    public static String getSearchKey(FavorModel favor) {
        StringBuilder key = new StringBuilder();
        Object attach;
        try {
            attach = getAttach(favor);
        } catch (Exception e) {
            return "";
        }
        if (attach instanceof TextAttach) {
            append(key, ((TextAttach) attach).getMsg());
        } else if (attach instanceof AudioAttachment || attach instanceof ImageAttachment) {
            // media favors are found by sender only
        } else if (attach instanceof FileAttachment) {
            append(key, ((FileAttachment) attach).getDisplayName());
        } else if (attach instanceof UrlShare) {
            append(key, ((UrlShare) attach).getTitle());
            append(key, ((UrlShare) attach).getDesc());
        } else if (attach instanceof AppAideInfo) {
            append(key, ((AppAideInfo) attach).getHeadTitle());
            append(key, ((AppAideInfo) attach).getTitle());
            append(key, ((AppAideInfo) attach).getContent());
        } else if (attach instanceof MergeMsgsInfo) {
            append(key, ((MergeMsgsInfo) attach).getTitle());
        }
        return key.toString();
    }

    private static void append(StringBuilder key, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (key.length() > 0) {
            key.append(FavorConstants.SEARCH_DELIMITER);
        }
        key.append(part);
    }

    /**
     * Whether the sender's nickname in the team (or, without one, the sender's name) contains the
     * keyword.
     */
    public static boolean hintTeamNickName(String teamId, String account, String keyword) {
        String nick = TeamCache.getInstance().getTeamNick(teamId, account);
        if (!TextUtils.isEmpty(nick)) {
            return contains(nick, keyword);
        }
        return hintUserName(account, keyword);
    }

    public static boolean hintUserName(String account, String keyword) {
        return contains(DisplayNameHelper.getRealName(account), keyword);
    }

    private static boolean contains(String text, String keyword) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)
                && text.toLowerCase().contains(keyword.toLowerCase());
    }

    /**
     * Favors whose content or sender matches the keyword.
     */
    public static ArrayList<FavorModel> search(String keyword) {
        return FavorTableHelper.fuzzySearch(keyword);
    }

    /**
     * Asks to confirm, then deletes the favor of that message; FavorManager tells the screens
     * with remote 3000/3021.
     */
    public static void hintForDeleteFavor(Activity activity, final String msgUuid) {
        MessageDialogs.showOkCancelDialog(activity, "", activity.getString(R.string.confirm_delete_favor), null, null,
                true, new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doOkAction() {
                        FavorManager.getInstance().deleteFavorFromLocal(msgUuid);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }

    /**
     * Shows the result of a favor action as a toast, unless the screen is going away.
     */
    public static void processHint(Activity activity, String hint) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtil.showToast(activity, hint);
    }

    /**
     * Adds the messages to the favorites.
     */
    public static void addFavor(Activity activity, List<IMMessage> messages) {
        FavorManager.getInstance().addFavorFromLocal(messages);
    }

    /**
     * Sends the favors added or deleted while offline (with includeFail also those whose sending
     * failed before), then, with fetch, asks for the server's changes.
     */
    public static void syncRequest(boolean includeFail, boolean fetch) {
        FavorManager manager = FavorManager.getInstance();
        List<FavorModel> adds = manager.getUnSyncAddFavors(includeFail);
        if (adds != null && !adds.isEmpty()) {
            List<FavorModel> texts = new ArrayList<>();
            List<FavorModel> others = new ArrayList<>();
            for (FavorModel model : adds) {
                if (MsgTypeEnum.text.getValue() == model.getType()) {
                    texts.add(model);
                } else {
                    others.add(model);
                }
            }
            if (!texts.isEmpty()) {
                FNHttpClient.addFavor(texts);
            }
            if (!others.isEmpty()) {
                FNHttpClient.addFileFavor(others);
            }
        }
        List<FavorModel> deletes = manager.getUnSyncDeleteFavors(includeFail);
        if (deletes != null && !deletes.isEmpty()) {
            List<Long> ids = new ArrayList<>();
            for (FavorModel model : deletes) {
                if (model.getId() != FavorConstants.ID_EMPTY) {
                    ids.add(model.getId());
                }
            }
            if (!ids.isEmpty()) {
                long[] array = new long[ids.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = ids.get(i);
                }
                FNHttpClient.deleteFavor(array);
            }
        }
        if (fetch) {
            FNHttpClient.fetchFavor();
        }
    }

    /**
     * Whether a favor-change push came from this kind of client, whose changes are already here.
     */
    public static boolean filterPush(int client) {
        return client == CLIENT_SELF;
    }

    /**
     * Stores the favors the server answered with.
     */
    public static void updateFavor(List<FavorModel> favors) {
        FavorManager.getInstance().syncFavors(favors);
    }

    /**
     * Removes the favors the server deleted.
     */
    public static void deleteFavor(Long[] ids) {
        FavorManager.getInstance().deleteFavorFromServer(ids);
    }

    /**
     * Remembers whether the server refused favors for exceeding the limit.
     */
    public static void favorExceed(boolean exceed) {
        FNPreferences.FAVOR_EXCEED.put(exceed);
    }
}
