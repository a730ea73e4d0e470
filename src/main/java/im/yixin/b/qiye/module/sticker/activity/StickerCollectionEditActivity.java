/*
 * Lets the user manage collected stickers in a grid: add one from local images, or select stickers
 * in edit mode to move or delete them. The grid shows StickerManager's collection followed by one
 * placeholder entry with an empty id, which acts as the add button. Selection is kept in a
 * SparseBooleanArray keyed by grid position and shared with the adapter; onActionModeChange clears
 * it whenever the mode is applied. Move and delete send requests with the selected ids. Their
 * results arrive later through onReceiveRemote, which either reloads the data or refreshes the UI.
 */
package im.yixin.b.qiye.module.sticker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.qiye.common.media.picker.model.PickerOption;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.module.sticker.adapter.CollectStickerAdapter;
import im.yixin.b.qiye.module.sticker.adapter.CollectStickerViewHolder;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理收藏表情页面
 */
public class StickerCollectionEditActivity extends TActionBarActivity implements View.OnClickListener, ViewTypeProvider {

    private final static String TAG = "StickerCollectionEditActivity";

    private ToggleButton btnAction;//编辑
    private View bottomBar;
    private TextView btnMove;
    private TextView btnDelete;//删除
    private GridView gvStickers;
    private boolean editMode = false; //true表示处于编辑模式
    private StickerManager manager = StickerManager.getInstance();
    /**
     * Backing list shared with the adapter. After updateData its last entry is the add
     * placeholder, so a size of 1 means there are no stickers.
     */
    private List<StickerCollectionItem> stickList;
    private CollectStickerAdapter adapter;
    private SparseBooleanArray selectedStickers;//记录选中状态
    private ImageView imgAddHint;


    /**
     * From an activity, the screen opens for a result with a slide-in animation. Any other context
     * cannot receive a result and needs FLAG_ACTIVITY_NEW_TASK to start an activity at all.
     */
    public static void start(Context context,int requestCode){
        Intent intent=new Intent(context, StickerCollectionEditActivity.class);
        if(context instanceof Activity){
            Activity activity=(Activity)context;
            activity.startActivityForResult(intent,requestCode);
            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
        }else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_collection_stickers);
        // Order matters: views are found before listeners are attached, and initGridView creates
        // stickList, selectedStickers and adapter, which updateData and updateUi both use.
        findViews();
        setViewsListener();
        installToolbar();
        initGridView();
        updateData();
        updateUi();
    }

    private void findViews() {
        btnAction = (ToggleButton) findViewById(R.id.btn_action);
        bottomBar = findViewById(R.id.lay_bottom_bar);
        btnMove = (TextView) findViewById(R.id.btn_move);
        btnDelete = (TextView) findViewById(R.id.btn_delete);
        gvStickers = (GridView) findViewById(R.id.list_stickers);
        imgAddHint = (ImageView) findViewById(R.id.img_add_hint);
    }


    private void setViewsListener() {
        // The toggle's checked state is the edit mode itself.
        btnAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onActionModeChange(isChecked);
            }
        });
        btnMove.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    private void initGridView() {
        stickList = new ArrayList<>();
        selectedStickers = new SparseBooleanArray();
        adapter = new CollectStickerAdapter(this, stickList, this, selectedStickers);
        gvStickers.setAdapter(adapter);
        gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posistion, long l) {
                StickerCollectionItem stickerCollectionItem = (StickerCollectionItem) adapterView.getItemAtPosition(posistion);
                // An empty id marks the add placeholder. Outside edit mode it starts the add flow,
                // and in edit mode it is ignored. Returning here keeps the placeholder out of the
                // selection, so the later Long.parseLong calls never see its id.
                if (TextUtils.isEmpty(stickerCollectionItem.getId())) {
                    if (!editMode) {
                        addAction();
                    }
                    return;
                }
                CollectStickerViewHolder cache = (CollectStickerViewHolder) view.getTag();
                // Toggles the checkbox in the cached view holder first; the new checked state
                // decides whether the position is recorded or removed.
                cache.cbSelected.toggle();
                if (cache.cbSelected.isChecked()) {
                    selectedStickers.put(posistion, true);
                } else {
                    selectedStickers.delete(posistion);
                }
                updateSelectionButtons();
            }
        });
    }

    /**
     * Rebuilds the list in place so the adapter keeps its reference. Every collection entry is
     * cast to StickerCollectionItem.
     */
    private void updateData() {
        stickList.clear();
        for (StickerItem stickerItem : manager.getCollectionStickers().getStickers()) {
            stickList.add((StickerCollectionItem) stickerItem);
        }

        // A new item with no id is appended last as the add placeholder.
        StickerCollectionItem addItem = new StickerCollectionItem();
        stickList.add(addItem);

        adapter.notifyDataSetChanged();
    }

    private void updateUi() {
        onActionModeChange(editMode);
    }

    /**
     * Applying a mode always clears the selection, so positions from an earlier list cannot stay
     * selected. Edit mode shows the bottom bar and refreshes the button state; normal mode hides
     * the bar and refreshes the empty-list hint.
     */
    private void onActionModeChange(boolean isEditMode) {
        this.editMode = isEditMode;
        selectedStickers.clear();
        adapter.setEditMode(this.editMode);
        if (this.editMode) {
            bottomBar.setVisibility(View.VISIBLE);
            updateSelectionButtons();
        } else {
            bottomBar.setVisibility(View.GONE);
            updateAddHint();
        }
    }

    private void updateAddHint(){
        // More than one entry means at least one real sticker besides the placeholder, so editing
        // is enabled and the hint hidden.
        if (stickList.size() > 1) {
            btnAction.setEnabled(true);
            imgAddHint.setVisibility(View.GONE);
        } else {
            btnAction.setEnabled(false);

            // 这里使用代码写死对齐关系
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgAddHint.getLayoutParams();
            // Margins are computed only while topMargin is still 0, so this runs once. Example: on
            // a 1080px-wide screen where 8dp is 24px, topMargin is 270 + 24 = 294 and leftMargin
            // is (int) 235.2 = 235.
            if (layoutParams.topMargin == 0) {
                layoutParams.topMargin = ScreenUtil.screenWidth / 4 + ScreenUtil.dpToPx(8);
                layoutParams.leftMargin = (int) (layoutParams.topMargin * 0.8);
                imgAddHint.setLayoutParams(layoutParams);
            }

            imgAddHint.setVisibility(View.VISIBLE);
        }
    }


    private void updateSelectionButtons() {
        // Move and delete are enabled only when at least one sticker is selected. The delete label
        // then carries the count; with 3 selected, 3 is passed to the delete_number format.
        boolean hasSelected = selectedStickers.size() > 0;
        btnMove.setEnabled(hasSelected);
        btnDelete.setEnabled(hasSelected);

        String deleteStr = hasSelected ? getString(R.string.delete_number,selectedStickers.size())
                :getString(R.string.delete);
        btnDelete.setText(deleteStr);
    }

    private void addAction() {
        // From Android M on, read access to storage is checked first. If it is denied, a request
        // with code 2 is made and returns here; the picker then opens from
        // onRequestPermissionsResult.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                return;
            } else {
                addStickerFromLocal();
            }
        } else {
            addStickerFromLocal();
        }
    }

    /**
     * The output path is a fresh random name in the image directory, so each pick writes a new
     * file. REQUEST_CODE_ADD_IMAGE ties the result to onActivityResult.
     */
    private void addStickerFromLocal() {
        // 从本地导入
        PickImageActivity.start(this, REQUEST_CODE_ADD_IMAGE, 1, StoragePaths.getImageDir() + File.separator + StringUtils.randomUuid(), false, 1,
                false, true, 330, 330, PickerOption.ContentType.Sticker, null);
    }

    public static final int REQUEST_CODE_ADD_IMAGE = 1;

    @Override
    public void onReceiveRemote(final Remote remote) {
        // 3017 reloads the list and reapplies the current mode. 2078 and 2079 refresh the UI after
        // checking the request result, and 2079 also scrolls back to the first item. Other actions
        // are ignored.
        switch (remote.action) {
            case 3017:
                updateData();
                updateUi();
                break;
            case 2078:
                refreshUi(remote);
                break;
            case 2079:
                refreshUi(remote);
                gvStickers.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, since addAction makes the only permission request here.
        // Only the first grant result is read; a denial shows the open_ablum_permission dialog
        // instead of the picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addStickerFromLocal();
        } else {
            MessageDialogs.showDialogFromResIds(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
        }
    }

    /**
     * On success the current mode is reapplied, which clears the selection and updates the buttons
     * and hint. The list itself is reloaded only on action 3017.
     */
    private void refreshUi(Remote remote) {
        ProgressDialogs.dismiss();
        if (checkRemoteResult(remote)) {
            onActionModeChange(editMode);
        }
    }


    /**
     * Returns whether the transaction carried by the remote succeeded, and toasts a hint on
     * failure. Result code -106 takes the generic network hint directly. Other codes ask
     * FNHttpResCodeUtil and fall back to that same string when it returns an empty hint.
     */
    private boolean checkRemoteResult(Remote remote) {
        ProgressDialogs.dismiss();
        FNHttpsTrans fnHttpsTrans = (FNHttpsTrans) remote.getObject();
        boolean processResult = fnHttpsTrans.isSuccess();
        if (!processResult) {
            String hint;
            if (fnHttpsTrans.getResCode() == -106) {
                hint = getString(R.string.process_failed_and_check_network);
            } else {
                hint = FNHttpResCodeUtil.getHint(fnHttpsTrans.getAction(),fnHttpsTrans.getResCode(),fnHttpsTrans.getResMsg());
                if (TextUtils.isEmpty(hint)) {
                    hint = getString(R.string.process_failed_and_check_network);
                }
            }
            ToastUtil.showToast(StickerCollectionEditActivity.this, hint);
        }
        return processResult;
    }

    @Override
    public void onBackPressed() {
        // Plays the reverse of the slide-in animation used by start.
        finish();
        overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_right_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_move:
                moveAction();
                break;
            case R.id.btn_delete:
                deleteAction();
                break;
        }
    }

    private void moveAction() {
        // Fewer than 2 entries means only the placeholder is present, so there is nothing to move.
        if (2 > stickList.size()) {
            return;
        }
        // Positions are read in ascending key order of the SparseBooleanArray, which is grid
        // order. The id of each selected item must parse as a long.
        long[] stickerIds = new long[selectedStickers.size()];
        for (int i = 0; i < stickerIds.length; i++) {
            stickerIds[i] = Long.parseLong(stickList.get(selectedStickers.keyAt(i)).getId());
        }
        StickerHelper.moveCollectStickersRequest(this, stickerIds);
    }

    private void deleteAction() {
        MessageDialogs.ConfirmCallback confirmCallback = new MessageDialogs.ConfirmCallback() {
            @Override
            public void doOkAction() {
                // Ids are gathered only after the user confirms, so the selection at that moment
                // is what gets deleted.
                int size = selectedStickers.size();
                long[] stickerIds = new long[size];
                for (int i = 0; i < stickerIds.length; i++) {
                    stickerIds[i] = Long.parseLong(stickList.get(selectedStickers.keyAt(i)).getId());
                }
                StickerHelper.deleteCollectStickersRequest(StickerCollectionEditActivity.this, stickerIds);
            }

            @Override
            public void doCancelAction() {

            }
        };
        MessageDialogs.showOkCancelDialog(this, "", getString(R.string.confirm_delete_sticker), null, null, false, confirmCallback).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logInfo(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // After a successful pick, the file named by the file_path extra is deleted if it exists.
        // A null path is skipped.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_IMAGE) {
            String path = data.getStringExtra("file_path");
            LogUtil.logInfo(TAG, "path is " + path);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Every position uses the same holder class, which matches the single view type reported below
     * and every item being enabled.
     */
    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return CollectStickerViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
