/*
 * Shows the account's saved favorites as a list that is filled page by page from the shared
 * PagerLoadManager and can be narrowed with the action-bar SearchView. The ParentPage extra sets
 * what taps do. From a chat, tapping an item forwards it to the session of the anchor message
 * after a confirm dialog. From the personal center, tapping opens the item by type and a long
 * press offers deletion. mFavorData is the one list the adapter draws from: paging, search results
 * and deletions all rewrite it in place, and onFavorChanged then switches between the list and the
 * empty hint. Remote actions received in onReceiveRemote drive later updates. On start, expired
 * file and image favors are detected and the user is offered their removal.
 */
package im.yixin.b.qiye.module.favor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.FavorTableHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.favor.FavorAdapter;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorManager;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.favor.model.PagerLoadManager;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.b.qiye.module.favor.viewholder.AudioViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.FileViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.ImageViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.LinkViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.MergeMsgViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.OAViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.TextViewHolder;
import im.yixin.b.qiye.module.favor.viewholder.ThirdViewHolder;
import im.yixin.b.qiye.module.session.activity.MergeMsgDetailActivity;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AppStatusChecker;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.b.qiye.network.http.res.FavorDeleteResInfo;
import im.yixin.b.qiye.network.http.res.FetchFavorResInfo;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the adapter's ViewTypeProvider, so each row's holder class and enabled state are decided
 * here from mFavorData.
 */
public class FavorListActivity extends TActionBarActivity implements SearchView.OnQueryTextListener, ViewTypeProvider {

    /**
     * When the parent is Message, forward casts this extra to IMMessage and uses it only for its
     * session id and session type.
     */
    public static final String EXTRA_DATA = "extra_data";
    /**
     * Holds a ParentPage value that selects click and long-press behaviour in initViews.
     */
    public static final String EXTRA_PARENT = "extra_parent";

    /**
     * For ParentPage.Message the extra must be an IMMessage, because forward casts it without a
     * check; the shown code never reads it for PersonnalCenter.
     */
    public static void start(Context context, ParentPage parent, Serializable extra) {
        Intent intent = new Intent(context, FavorListActivity.class);
        intent.putExtra(EXTRA_PARENT, parent);
        intent.putExtra(EXTRA_DATA, extra);
        context.startActivity(intent);
    }

    private static final String TAG = "FavorListActivity";

    private ListView lvFavor;
    private TextView emptyHint;
    private View favorFailHint;
    /**
     * This same list instance is handed to FavorAdapter, so it is only ever cleared and refilled,
     * never reassigned, and each change must be followed by notifyDataSetChanged.
     */
    private List<FavorModel> mFavorData = new ArrayList<>();
    private FavorAdapter mFavorAdapter;
    private ParentPage parentPage;
    /**
     * Created on demand in appItemClick and reset to null once the check reports a result; while
     * it is non-null, action 2025 asks it to refresh the app status.
     */
    protected AppStatusChecker appCheck;

    /**
     * Compared with remote.action in onReceiveRemote; the purge in showFileInvalidDialog also
     * calls sendRemote(1, 1, null), and this branch dismisses the progress dialog.
     */
    private static final int AYS_FAVOR_EXCEED = 1;

    /**
     * Null until findInvalidFileFavors meets its first expired file or image favor, then appended
     * to; the purge dialog reads it off the main thread.
     */
    private List<FavorModel> invalidFavors;

    public enum ParentPage {
        Message, PersonnalCenter
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor_list);
        // The views must be found first, because initViews sets listeners on them and checkFavors
        // may change favorFailHint.
        findViews();
        initViews();
    }

    private void findViews() {
        lvFavor = (ListView) findViewById(R.id.list_favor);
        emptyHint = (TextView) findViewById(R.id.hint_empty);
        favorFailHint = findViewById(R.id.favor_fail_hint);
    }

    private void initViews() {
        parentPage = (ParentPage) getIntent().getSerializableExtra(EXTRA_PARENT);
        // Runs before the adapter exists; the purge dialog only touches mFavorAdapter after the
        // user clicks, by which time initViews has created it.
        checkFavors();

        lvFavor.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the soft keyboard, including while searching.
                showKeyboard(false);
                // Paging triggers only when scrolling stops on the last row and the list is longer
                // than the screen; e.g. with 20 favors, 8 child views and last visible position 19
                // it loads, but with 5 favors all shown (5 children) it does not.
                if (scrollState == SCROLL_STATE_IDLE
                        && lvFavor.getLastVisiblePosition() == mFavorData.size() - 1
                        && lvFavor.getChildCount() < mFavorData.size()) {
                    //overlook load more when searches.
                    if (mFavorAdapter.isSearchMode()) return;

                    // A false result from load() is handled by copying the pager's data in without
                    // a reload; a true result leads only to the no-more-data toast check.
                    if (!PagerLoadManager.getInstance().load()) {
                        resetFavorData(false);
                        onFavorChanged(false);
                    } else {
                        // 上拉到顶
                        if (view.getChildAt(lvFavor.getChildCount() - 1).getBottom() == view.getHeight()) {
                            ToastUtil.showToast(FavorListActivity.this, R.string.no_more_data);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        lvFavor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows count in the ListView position but not in mFavorData, so they are
                // subtracted before indexing.
                position -= lvFavor.getHeaderViewsCount();

                final FavorModel favor = mFavorData.get(position);
                // PersonnalCenter opens the favor, Message forwards it; the two modes never both
                // apply.
                switch (parentPage) {
                    case PersonnalCenter:
                        enterFavorDetail(favor);
                        break;
                    case Message:
                        forward(favor);
                        break;
                }
            }
        });

        lvFavor.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // 消息来源不能删除收藏
                if (ParentPage.Message == parentPage)
                    return true;

                List<String> items = new ArrayList<>(1);
                items.add(getString(R.string.delete));
                MenuDialog menuDialog = new MenuDialog(FavorListActivity.this, items, new MenuDialog.MenuItemClickListener() {
                    @Override
                    public void onButtonClick(int index, String label) {
                        // The header offset is applied here, at menu-click time, because the
                        // captured position still includes header rows; nothing is removed from
                        // mFavorData at this point.
                        FavorModel favor = mFavorData.get(position - lvFavor.getHeaderViewsCount());
                        FavorHelper.hintForDeleteFavor(FavorListActivity.this, favor.getMsgUUID());
                    }
                });
                menuDialog.show();
                return true;
            }
        });

        // 填充数据
        resetFavorData(true);

        // Created after resetFavorData(true), so that first call skips notifyDataSetChanged;
        // searchModeChange must follow this line because it dereferences mFavorAdapter.
        mFavorAdapter = new FavorAdapter(this, mFavorData, this);
        searchModeChange(false);
        lvFavor.setAdapter(mFavorAdapter);
        // Shows the no-favor hint at once if the first page is empty.
        onFavorChanged(false);
    }

    /**
     * Builds a new message of the favor's kind addressed to the anchor's session, then sends it
     * only after confirmation; for kinds that cannot be forwarded it shows an explanation and
     * leaves imMessage null.
     */
    private void forward(FavorModel favor) {
        IMMessage anchor = (IMMessage) getIntent().getSerializableExtra(EXTRA_DATA);
        int type = favor.getType();
        IMMessage imMessage = null;
        switch (type) {
            case FavorConstants.TYPE_TEXT: { // text
                TextAttach attach = (TextAttach) FavorHelper.getAttach(favor);
                imMessage = MessageBuilder.createTextMessage(anchor.getSessionId(), anchor.getSessionType(), attach.getMsg());
                break;
            }
            case FavorConstants.TYPE_PIC: { // image
                ImageAttachment attach = (ImageAttachment) FavorHelper.getAttach(favor);
                // An image is forwarded only from its locally cached file; without one the user is
                // told it must be downloaded first and nothing is sent.
                File file = ImageHelper.getCachedFile(attach.getUrl());
                if (file == null) {
                    MessageDialogs.showDialogFromResIds(this, 0, R.string.disable_forward_undownload, R.string.i_know, true, null);
                    break;
                }

                imMessage = MessageSender.createImageOrFileMessage(anchor.getSessionId(), anchor.getSessionType(), file, file.getName(), false);
                // The new file attachment takes the extension stored with the favored image rather
                // than the one derived from the cached file.
                FileAttachment attachment = (FileAttachment) imMessage.getAttachment();
                attachment.setExtension(attach.getExtension());
                break;
            }
            case FavorConstants.TYPE_AUDIO: // audio
                MessageDialogs.showDialogFromResIds(this, 0, R.string.audio_disable_forward, R.string.i_know, true, null);
                break;
            case FavorConstants.TYPE_FILE: // file
                MessageDialogs.showDialogFromResIds(this, 0, R.string.file_disable_forward, R.string.i_know, true, null);
                break;
            // OA and third-party favors fall through to the same refusal dialog.
            case FavorConstants.TYPE_OA: //fall
            case FavorConstants.TYPE_THIRD:
                MessageDialogs.showDialogFromResIds(this, 0, R.string.oa_disable_forward, R.string.i_know, true, null);
                break;
            case FavorConstants.TYPE_LINK: { // shared link
                UrlShareMessage urlShareMessage = new UrlShareMessage();
                // Link favors store their body as a JSON string, which is parsed into a custom
                // attachment before sending; merged-message favors below do the same.
                urlShareMessage.parseBody(JSON.parseObject(favor.getContent()));
                imMessage = MessageBuilder.createCustomMessage(anchor.getSessionId(), anchor.getSessionType(),
                        urlShareMessage);
                break;
            }
            case FavorConstants.TYPE_MERGE: { // merged messages
                MergeMsgsMessage mergeMsgsMessage = new MergeMsgsMessage();
                mergeMsgsMessage.parseBody(JSON.parseObject(favor.getContent()));
                imMessage = MessageBuilder.createCustomMessage(anchor.getSessionId(), anchor.getSessionType(),
                        mergeMsgsMessage);
                break;
            }
        }

        // Reached with null for audio, file, OA, third-party, uncached images and any type not in
        // the switch, so no confirm dialog appears.
        if (imMessage == null) return;

        final IMMessage msg = imMessage;
        final String sessionId = anchor.getSessionId();
        final SessionTypeEnum sessionType = anchor.getSessionType();
        // Stays empty for session types other than P2P and Team, so the dialog then shows no
        // receiver name.
        String receiverName = "";
        if (sessionType == SessionTypeEnum.P2P) {
            // Special accounts take their display name from SpecialContactEnum instead of the
            // contacts cache.
            receiverName = SpecialContactEnum.isSpecialAccount(sessionId) ?
                    SpecialContactEnum.getSpecialContactByUid(sessionId).getName()
                    : ContactsDataCache.getInstance().getContactName(sessionId);
        } else if (sessionType == SessionTypeEnum.Team) {
            receiverName = TeamCache.getInstance().getTeamName(sessionId);
        }

        MessageDialogs.showOkCancelDialog(this, getString(R.string.confirm_send_to), receiverName, getString(R.string.ok), getString(R.string.cancel), false, new MessageDialogs.ConfirmCallback() {
            @Override
            public void doOkAction() {
                // The screen closes only when forwardToSession reports success; otherwise the user
                // stays on the list.
                if (MessageForwardHelper.forwardToSession(FavorListActivity.this, msg, sessionId, sessionType, new TransferProxy())) {
                    FavorListActivity.this.finish();
                }
            }

            @Override
            public void doCancelAction() {
            }
        }).show();
    }

    /**
     * On confirm, shows a progress dialog and, on a background thread, clears the offline-invalid
     * flag, removes the expired favors from the visible list on the UI thread and deletes them
     * from the local table, sending a remote only if that delete succeeds.
     */
    private void showFileInvalidDialog() {
        MessageDialogs.showForwardFailedDialog(this, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先删除文件、图片过时收藏
                ProgressDialogs.show(FavorListActivity.this, "", true);
                ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AccountPrefs.setInvalidOfflineFavor(false);
                        if (!ListUtils.isEmpty(invalidFavors)) {
                            // The ids are copied into a final array so the UI-thread runnable can
                            // read them.
                            final Long[] ids = new Long[invalidFavors.size()];
                            for (int i = 0; i < ids.length; i++) {
                                ids[i] = invalidFavors.get(i).getId();
                            }
                            // The shown list is changed on the main thread, with the adapter told.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (Iterator<FavorModel> iterator = mFavorData.iterator(); iterator.hasNext(); ) {
                                        FavorModel favor = iterator.next();
                                        for (Long id : ids) {
                                            if (id == favor.getId()) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                    mFavorAdapter.notifyDataSetChanged();
                                }
                            });
                            // The table delete runs on the worker thread and may finish before or
                            // after the UI-thread removal above.
                            if (FavorTableHelper.deleteFavor(ids))
                                RemoteSender.sendRemote(1, 1, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Scans the favors from getUnSyncAddFavors(true) and collects file or image favors whose
     * stored create time and expiry mark them as expired, returning true if at least one was
     * found.
     */
    private boolean findInvalidFileFavors() {
        boolean haveInvalidFile = false;
        List<FavorModel> favors = FavorManager.getInstance().getUnSyncAddFavors(true);

        for (FavorModel favor : favors) {
            // only file (4) and image (3) favors can expire
            if ((FavorConstants.TYPE_FILE == favor.getType() || FavorConstants.TYPE_PIC == favor.getType())
                    && FileUtil.isExpired(favor.getFileCreateTime(), favor.getFileExpire())) {
                if (invalidFavors == null)
                    invalidFavors = new ArrayList<>();
                invalidFavors.add(favor);
                haveInvalidFile = true;
            }
        }
        return haveInvalidFile;
    }

    private void checkFavors() {
        // The || short-circuits: when the INVALID_OFFLINE_FAVOR preference is already true, the
        // scan does not run, invalidFavors stays null, and confirming only clears the flag.
        if (FNPreferences.INVALID_OFFLINE_FAVOR.getBoolean(false) || findInvalidFileFavors()) {
            showFileInvalidDialog();
        } else {
            updateFavorExceedHint(true);
        }

    }

    /**
     * Shows favorFailHint while the FAVOR_EXCEED preference is true and hides it otherwise; with
     * netFetch true and a network present it also starts FavorHelper.syncRequest.
     */
    private void updateFavorExceedHint(boolean netFetch) {
        if (!FNPreferences.FAVOR_EXCEED.getBoolean(false)) {
            // hide remark
            favorFailHint.setVisibility(View.GONE);
            return;
        }

        favorFailHint.setVisibility(View.VISIBLE);

        // Action 2088 passes false here, so handling that remote starts no further sync request.
        if (netFetch) {
            if (NetworkUtils2.isNetworkAvailable(FavorListActivity.this)) {
                FavorHelper.syncRequest(false, false);
            }
        }
    }

    /**
     * File, OA, link and merged favors get their own viewers; every other type, including text,
     * image, audio and third-party, goes to FavorDetailActivity.
     */
    private void enterFavorDetail(FavorModel favor) {
        switch (favor.getType()) {
            case FavorConstants.TYPE_FILE:
                openFileFavor(favor);
                break;
            case FavorConstants.TYPE_OA:
                openOaFavor(favor);
                break;
            case FavorConstants.TYPE_LINK:
                openLinkFavor(favor);
                break;
            case FavorConstants.TYPE_MERGE:
                openMergeFavor(favor);
                break;
            default:
                FavorDetailActivity.start(FavorListActivity.this, favor);
                break;
        }
    }

    private void openMergeFavor(FavorModel favor) {
        MergeMsgsInfo mergeMsgsInfo = (MergeMsgsInfo) FavorHelper.getAttach(favor);
        // The favor's message UUID is set on the merge info before it is handed to
        // MergeMsgDetailActivity.
        mergeMsgsInfo.setMsgIdForFavor(favor.getMsgUUID());
        MergeMsgDetailActivity.startWithMergeInfo(this, mergeMsgsInfo);
    }

    private void openFileFavor(FavorModel favor) {
        FileAttachment attachment = (FileAttachment) FavorHelper.getAttach(favor);
        final EmailAttachment file = new EmailAttachment();
        // The file favor is wrapped in an EmailAttachment so the attachment screen can show it,
        // with the favor itself carried as its extra.
        file.init(attachment);
        file.setExtra(favor);
        AttachmentActivity.start(FavorListActivity.this, file, true, true, false, false);
    }

    private void openLinkFavor(FavorModel favor) {
        UrlShare attach = (UrlShare) FavorHelper.getAttach(favor);
        // A link favor with no attachment or an empty URL does nothing on tap.
        if (attach == null || TextUtils.isEmpty(attach.getUrl()))
            return;
        WebViewActivity.start(FavorListActivity.this, attach.getUrl());
    }

    private void openOaFavor(FavorModel favor) {

        final AppAideInfo info = (AppAideInfo) FavorHelper.getAttach(favor);
        if (info == null) {
            return;
        }

        // OA favors without a mobile URL cannot be opened as an app, so they fall back to the
        // generic detail screen.
        if (TextUtils.isEmpty(info.getMobileUrl())) {
            FavorDetailActivity.start(FavorListActivity.this, favor);
            return;
        }

        appItemClick(info);
    }

    /**
     * Checks the app's status before opening its mobile URL; whichever callback fires, appCheck is
     * cleared so the next tap builds a fresh checker.
     */
    private void appItemClick(final AppAideInfo info) {
        if (appCheck == null) {
            appCheck = new AppStatusChecker();
        }

        appCheck.checkAppExist(new AppStatusChecker.AppStatusCallback() {
            @Override
            public AppAideHelper.AppStatus appStatus() {
                return AppAideHelper.getAppStatusByAppId(info.getAppId());
            }

            @Override
            public void onAppExist() {
                WebViewActivity.startApp(FavorListActivity.this, info.getMobileUrl(), true, info.getAppId());
                appCheck = null;
            }

            @Override
            public void onAppNotExist(AppAideHelper.AppStatus appStatus) {
                // Status none shows a fixed message, invisible shows the open_in_pc string, and
                // any other status shows nothing.
                if (appStatus == AppAideHelper.AppStatus.none) {
                    MessageDialogs.showMessageDialog(FavorListActivity.this, null, "应用已下架，无法查看", "确定", true, null);
                } else if (appStatus == AppAideHelper.AppStatus.invisible) {
                    MessageDialogs.showMessageDialog(FavorListActivity.this, null, getString(R.string.open_in_pc), "确定", true, null);
                }
                appCheck = null;
            }
        }, this, 0);
    }

    /**
     * With load true the pager is reloaded from the start before its data is copied; a null data
     * list leaves mFavorData unchanged, and the adapter is notified only once it exists.
     */
    private void resetFavorData(boolean load) {
        PagerLoadManager pagerLoad = PagerLoadManager.getInstance();
        if (load) {
            pagerLoad.reload();
        }
        List<FavorModel> favors = pagerLoad.getData();

        if (favors != null) {
            mFavorData.clear();
            mFavorData.addAll(favors);
            if (mFavorAdapter != null) {
                mFavorAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be called after each change to mFavorData; searchFailed only picks the empty-hint text,
     * e.g. an empty search result shows search_favor_failed rather than hint_no_favor.
     */
    private void onFavorChanged(boolean searchFailed) {
        if (mFavorData.isEmpty()) {
            lvFavor.setVisibility(View.GONE);
            if (searchFailed) {
                emptyHint.setText(R.string.search_favor_failed);
            } else {
                emptyHint.setText(R.string.hint_no_favor);
            }
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
            lvFavor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Actions 1 and 2025 are handled in every mode; after them, search mode swallows every
        // action except search results.
        if (AYS_FAVOR_EXCEED == remote.action) {
            ProgressDialogs.dismiss();
            if (mFavorAdapter != null) {
                mFavorAdapter.notifyDataSetChanged();
            }
            updateFavorExceedHint(true);
            return;

        } else if (remote.action == 2025) {
            // app info refreshed
            ProgressDialogs.dismiss();
            if (appCheck != null) {
                appCheck.refreshAppStatus();
            }
            return;
        }

        // While searching, pager updates are ignored so they cannot overwrite the results on
        // screen; e.g. a 2088 arriving then does not reset the list.
        if (interceptBroadcast()) {
            // search results
            if (remote.action == 3022) {
                onSearchOver((ArrayList<FavorModel>) remote.getObject());
            }
            return;
        }

        switch (remote.action) {
            case 2087: {
                FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
                if (trans.isSuccess()) {
                    Object response = trans.getResData();
                    if (response == null)
                        break;
                    // The returned ids are matched first and removed afterwards, so mFavorData is
                    // not changed while it is being iterated; e.g. ids [5, 9] with only 5 shown
                    // give [favor5, null], and the null is skipped.
                    Long[] array = ((FavorDeleteResInfo) response).getList();
                    if (array != null && array.length > 0) {
                        FavorModel[] favors = new FavorModel[array.length];
                        for (int i = 0; i < array.length; i++) {
                            //根据删除回传的ID 找到相应的item
                            for (FavorModel favor : mFavorData) {
                                if (favor.getId() == array[i]) {
                                    favors[i] = favor;
                                }
                            }
                        }
                        for (FavorModel favor : favors) {
                            if (favor != null) {
                                mFavorData.remove(favor);
                            }
                        }
                        onFavorChanged(false);
                    }
                }
                break;
            }
            case 2088: {
                // The exceed hint is refreshed without a network fetch, then paging restarts from
                // the first page.
                updateFavorExceedHint(false);

                //reload account favors
                resetFavorData(true);
                onFavorChanged(false);
                break;
            }
            case 2089: {
                FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
                if (trans.isSuccess()) {
                    Object response = trans.getResData();
                    if (response == null)
                        break;

                    // The list is reloaded only when the fetch returned at least one favor.
                    List<FavorModel> add = ((FetchFavorResInfo) response).getFavors();
                    if (add != null && !add.isEmpty()) {
                        resetFavorData(true);
                        onFavorChanged(false);
                    }
                }
                break;
            }
            case 3021: {
                // The remote's object is the deleted FavorModel; a null object makes deleteFavor
                // do nothing.
                FavorHelper.processHint(FavorListActivity.this, getString(R.string.already_delete));
                final FavorModel favor = (FavorModel) remote.getObject();
                deleteFavor(favor);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Removes the favor from the pager's own data by matching msgUUID, then copies that data into
     * mFavorData; if the pager data is null nothing changes.
     */
    private void deleteFavor(FavorModel favor) {
        if (favor == null) return;

        PagerLoadManager.getInstance().load(1);

        List<FavorModel> datas = PagerLoadManager.getInstance().getData();
        int removePos = -1;
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                if (TextUtils.equals(datas.get(i).getMsgUUID(), favor.getMsgUUID())) {
                    removePos = i;
                    break;
                }
            }
            if (removePos != -1) {
                datas.remove(removePos);
            }

            //remove from list.
            mFavorData.clear();
            mFavorData.addAll(datas);
            if (mFavorAdapter != null) {
                mFavorAdapter.notifyDataSetChanged();
            }
            onFavorChanged(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PagerLoadManager is a shared instance obtained through getInstance, so clear() is called
        // when this screen is destroyed.
        PagerLoadManager.getInstance().clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacts_search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // The support SearchView's inner text field is looked up by id so its text size, hint
        // colour and hint can be styled.
        SearchView.SearchAutoComplete mEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mEditText.setHintTextColor(Color.parseColor("#cccccc"));
        mEditText.setHint(getString(R.string.search_all_favors));

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Only leaves search mode; returning false lets SearchView carry out its normal
                // close handling.
                searchModeChange(false);
                return false;
            }
        });

        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        Class<? extends ItemViewHolder> clazz = null;
        switch (mFavorData.get(position).getType()) {
            case FavorConstants.TYPE_TEXT:
                clazz = TextViewHolder.class;
                break;
            case FavorConstants.TYPE_PIC:
                clazz = ImageViewHolder.class;
                break;
            case FavorConstants.TYPE_AUDIO:
                clazz = AudioViewHolder.class;
                break;
            case FavorConstants.TYPE_FILE:
                clazz = FileViewHolder.class;
                break;
            case FavorConstants.TYPE_OA:
                clazz = OAViewHolder.class;
                break;
            case FavorConstants.TYPE_THIRD:
                clazz = ThirdViewHolder.class;
                break;
            case FavorConstants.TYPE_LINK:
                clazz = LinkViewHolder.class;
                break;
            case FavorConstants.TYPE_MERGE:
                clazz = MergeMsgViewHolder.class;
                break;
        }
        return clazz;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Clearing the query restores the paged list from the first page; any other text replaces
        // the list with FavorHelper.search results and marks an empty outcome as a failed search.
        if (TextUtils.isEmpty(s)) {
            searchModeChange(false);

            //load account favors
            resetFavorData(true);
            onFavorChanged(false);
        } else {
            searchModeChange(true);

            //search
            onSearchOver(FavorHelper.search(s));
            onFavorChanged(true);
        }

        return true;
    }

    private void searchModeChange(boolean search) {
        mFavorAdapter.setSearchMode(search);
    }

    /**
     * True while the adapter is in search mode, which is when onReceiveRemote drops pager-related
     * actions.
     */
    private boolean interceptBroadcast() {
        return mFavorAdapter.isSearchMode();
    }

    /**
     * A null result empties the list instead of keeping the old rows.
     */
    private void onSearchOver(ArrayList<FavorModel> favors) {
        mFavorData.clear();
        if (favors != null) {
            mFavorData.addAll(favors);
        }
        if (mFavorAdapter != null) {
            mFavorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean enabled(int position) {
        // Every row is enabled, so taps and long presses reach the listeners for all positions.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the eight holder classes returned by viewHolderAtPosition; both must change
        // together when a favor type is added.
        return 8;
    }
}
