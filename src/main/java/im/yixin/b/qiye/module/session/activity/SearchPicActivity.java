/*
 * Shows every image message of one chat session in a grid, grouped by month with the newest first,
 * and opens a tapped image in a viewer or a file preview. onCreate reads the session id and type
 * from the intent, binds the items list to a SearchImageAdapter, loads the images and registers a
 * revoke observer that onDestroy removes again. Each load runs once at start and again on every
 * revoke event. It rebuilds items and the header-to-id map in place and then notifies the adapter,
 * so the grid and the click handler read the same list.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.session.imagesearch.SearchImageAdapter;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SearchPicActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private BaseAdapter adapter;
    private View emptyView;

    /**
     * This is static, so all instances share it. Each load resets it to 1 before it numbers the
     * sections.
     */
    private static int sectionCounter = 1;
    private List<SearchImageAdapter.SearchImageItem> items = new ArrayList<>();
    /**
     * Maps each month header text to the section id it got in the current load. It is cleared
     * before each round of numbering.
     */
    private Map<String, Integer> sectionIndexes = new HashMap<>();

    private String sessionId;
    private SessionTypeEnum sessionType;

    /**
     * Puts the session id and the numeric value of the session type into the intent. onCreate
     * turns that value back into a SessionTypeEnum and uses 0 when the extra is missing.
     */
    public static void launch(Context context, String sessionId, SessionTypeEnum type) {
        Intent intent = new Intent(context, SearchPicActivity.class);
        intent.putExtra("EXTRA_ID", sessionId);
        intent.putExtra("EXTRA_TYPE", type.getValue());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_pic_layout);
        sessionId = getIntent().getStringExtra("EXTRA_ID");
        sessionType = SessionTypeEnum.typeOfValue(getIntent().getIntExtra("EXTRA_TYPE", 0));

        gridView = (GridView) findView(R.id.my_gridview);
        gridView.setOnItemClickListener(this);
        emptyView = findView(R.id.empty_view);

        // The adapter keeps this same items list object, so later loads change items in place
        // rather than replace it, and a notifyDataSetChanged call is enough to refresh.
        adapter = new SearchImageAdapter(this, items, gridView);
        gridView.setAdapter(adapter);

        loadImageMessages();
        observeRevokeMessages(true);
    }

    private void observeRevokeMessages(boolean on) {
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, on);
    }


    @Override
    protected void onDestroy() {
        // Unregisters the observer instance that onCreate registered, so revoke events no longer
        // reload this screen after it is destroyed.
        observeRevokeMessages(false);
        super.onDestroy();
    }

    private void loadImageMessages() {
        // An empty message for this session with time 0 is the anchor for the type query, and a
        // limit of Integer.MAX_VALUE asks for all image messages at once.
        final IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image, anchor,
                Integer.MAX_VALUE)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> param) {
                        // Clearing first means a null or empty result leaves the grid with no
                        // cells while the empty view shows.
                        items.clear();
                        if (param == null || param.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            // Sorts newest first. For times 100 and 200, 100 minus 200 is
                            // negative, so compare returns 1 and the message at 100 goes after the
                            // one at 200. Equal times return 0.
                            Collections.sort(param, new Comparator<IMMessage>() {
                                @Override
                                public int compare(IMMessage o1, IMMessage o2) {
                                    long time = o1.getTime() - o2.getTime();
                                    if (time == 0) {
                                        return 0;
                                    }
                                    return time < 0 ? 1 : -1;
                                }
                            });
                            for (IMMessage message : param) {
                                // 按年月分组，当前月份显示为"本月"
                                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
                                // The header is the message's year and month, so messages from the
                                // same month share one string, and the numbering below groups on
                                // it.
                                String monthHeader = format.format(new Date(message.getTime()));
                                if (monthHeader.equals(format.format(new Date(System.currentTimeMillis())))) {
                                    monthHeader = "本月";
                                }
                                items.add(new SearchImageAdapter.SearchImageItem(monthHeader, message));
                            }
                        }

                        // Gives each distinct header a section id in order of first appearance.
                        // Because items are newest first, the ids rise going back in time. For
                        // headers A, A, B, A the ids are 1, 1, 2, 1.
                        sectionCounter = 1;
                        sectionIndexes.clear();
                        for (ListIterator<SearchImageAdapter.SearchImageItem> it = items.listIterator();
                                it.hasNext(); ) {
                            SearchImageAdapter.SearchImageItem item = it.next();
                            String header = item.header;

                            if (!sectionIndexes.containsKey(header)) {
                                item.headerId = sectionCounter;
                                sectionIndexes.put(header, sectionCounter);
                                sectionCounter++;
                            } else {
                                item.headerId = sectionIndexes.get(header);
                            }

                        }

                        // This runs on both the empty and the non-empty path, so stale cells are
                        // dropped either way.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int code) {
                        // A failure or an exception is only logged, and items keeps whatever the
                        // last successful load left.
                        LogUtil.logTrace("SearchPicActivity",
                                "query msg by type failed, code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.logTrace("SearchPicActivity",
                                "query msg by type exception:" + exception);
                    }
                });
    }

    @Override
    public void onReceiveRemote(Remote data) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes items directly, which holds because the adapter was built on this same
        // list. The cast below holds because only image messages were loaded.
        SearchImageAdapter.SearchImageItem item = items.get(position);
        ImageAttachment imageAttachment = (ImageAttachment) item.message
                .getAttachment();
        Log.i("kkk--->", "onItemClick: " + imageAttachment.getThumbPath() + " "
                + imageAttachment.getPathForSave());
        // For an expired file, a missing local thumbnail makes the tap do nothing. If the
        // thumbnail exists but the saved original is missing, the file preview opens. In every
        // other case, including any non-expired file, the image viewer opens.
        if (FileUtil.isFileExpired(item.message)) {
            if (!FileCopier.isFileExists(imageAttachment.getThumbPath())) {
                return;
            }
            // 原图不在本地时打开文件预览
            if (!FileCopier.isFileExists(imageAttachment.getPathForSave())) {
                FilePreviewActivity.start(this, item.message, false, true);
                return;
            }
        }
        ExplorerIMImageActivity.start(this, item.message, null, false);
    }

    /**
     * The field is set at construction, so it is non-null when onCreate registers it. Any revoke
     * notification reloads the whole list, so a revoked image drops out of whichever month section
     * held it.
     */
    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification messages) {
            loadImageMessages();
        }
    };
}
