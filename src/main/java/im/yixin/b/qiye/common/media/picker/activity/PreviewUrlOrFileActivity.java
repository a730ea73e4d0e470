/*
 * Shows a swipeable full-screen preview of images given as URL strings or local file paths, passed
 * in by one of four static launchers as a serialized list of ResImage plus extras. onCreate reads
 * those extras, sets up the select, delete and more buttons from PreviewOptions, and binds a
 * PreviewPagerAdapter to a ViewPager. onPageSelected keeps the "n/count" title and the select icon
 * in step with the pager. Images load through Universal Image Loader into a zoomable view. The
 * more menu's share, QR and save actions read the image at currentPosition, which showPhotoAt
 * sets. Forwarding returns through onActivityResult with request code 100, and with returnResult
 * set, back press hands the selected images to the caller.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.adapter.PreviewPagerAdapter;
import im.yixin.b.qiye.common.media.picker.loader.ZoomableViewAware;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.imageview.MultiTouchZoomableImageView;
import im.yixin.b.qiye.common.ui.views.imageview.ZoomCallback;
import im.yixin.b.qiye.module.barcode.QrCodeDecoder;
import im.yixin.b.qiye.module.barcode.ScanResultHandler;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.qiye.R;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.session.helper.MessageForwardHelper;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.b.qiye.common.util.ListUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own page listener and click listener, so the pager and the more button call straight
 * back into this activity.
 */
public class PreviewUrlOrFileActivity extends TActionBarActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // 数据
    private int position = 0;
    /**
     * Index of the page last loaded by showPhotoAt; -1 means none. The share item and
     * onActivityResult index photos with it.
     */
    private int currentPosition = -1;
    /**
     * Fallback that saveToAlbum uses when currentPosition is negative; it starts at -1, which the
     * range check there rejects.
     */
    private int pendingPosition = -1;

    /**
     * Recomputed from photos.size() in updateTitle because the delete button shrinks the list.
     */
    private int count;
    /**
     * Only startWithHeader sets it; it is parsed with fastjson into a Map and passed as the
     * downloader extra when displayOptions is first built.
     */
    private String header; // 下载图片时附带的头信息(JSON)
    /**
     * Replaced in onCreate by the list from the intent; the delete button removes from this same
     * list and rebuilds the adapter over it.
     */
    List<ResImage> photos = new ArrayList<>();

    /**
     * Stays null unless the activity was opened with startForResult; getOptions then supplies
     * defaults.
     */
    private PreviewOptions options; // 可选的配置

    // 根据配置情况改变
    private ImageButton selectButton; // 选择按钮
    private TextView deleteButton; // 删除按钮

    // 控件
    ViewPager viewPager;
    PreviewPagerAdapter adapter;

    private ImageView moreButton;

    /**
     * Shared decoder instance taken in onCreate; it scans the current image each time the more
     * menu opens.
     */
    private QrCodeDecoder qrDecoder;

    /**
     * When true, the share item shows the forward-failed dialog instead of opening the contact
     * picker.
     */
    private boolean invalid = false;
    /**
     * A positive value sends forwarding down the branch that builds the message itself and
     * attaches this value and fileExpire as remote extension.
     */
    private long fileCreateTime = 0;
    private int fileExpire = -1;

    /**
     * Always opens at the first image and is the only launcher that passes the invalid flag and
     * the file time extras.
     */
    public static void start(Context context, ArrayList<String> photos, boolean invalid, long fileCreateTime, int fileExpire) {
        Intent intent = new Intent(context, PreviewUrlOrFileActivity.class);
        intent.putExtra("photos", ResImage.convertToList(photos));
        intent.putExtra("position", 0);
        intent.putExtra("invalid", invalid);
        intent.putExtra("file_create_time", fileCreateTime);
        intent.putExtra("file_expire", fileExpire);
        context.startActivity(intent);
    }

    /**
     * The position is not checked here; onCreate passes it straight to the pager and the title.
     */
    public static void startAt(Context context, ArrayList<String> photos, int position) {
        Intent intent = new Intent(context, PreviewUrlOrFileActivity.class);
        intent.putExtra("photos", ResImage.convertToList(photos));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * header is a JSON object string whose entries go to the image downloader for every image.
     */
    public static void startWithHeader(Context context, ArrayList<String> photos, String header) {
        Intent intent = new Intent(context, PreviewUrlOrFileActivity.class);
        intent.putExtra("photos", ResImage.convertToList(photos));
        intent.putExtra("position", 0);
        intent.putExtra("header", header);
        context.startActivity(intent);
    }

    /**
     * 可指定配置项
     */
    public static void startForResult(Activity activity, ArrayList<ResImage> photos, int position, PreviewOptions options) {
        // Takes ResImage objects directly, so their selected flags are kept; it is the only
        // launcher that passes options and starts for a result, so the list put by onBackPressed
        // reaches the caller under REQ_PREVIEW.
        Intent intent = new Intent(activity, PreviewUrlOrFileActivity.class);
        intent.putExtra("photos", photos);
        intent.putExtra("position", position);
        intent.putExtra("option", options);
        activity.startActivityForResult(intent, REQ_PREVIEW);
    }

    // 预览请求码
    private static final int REQ_PREVIEW = 103;

    /**
     * Extras must be read before the buttons are set up, because the options decide which buttons
     * appear. viewPager is assigned after the select and delete listeners are made; this works
     * because the listeners only read it when clicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
        // intent参数传递
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        fileCreateTime = intent.getLongExtra("file_create_time", 0);
        fileExpire = intent.getIntExtra("file_expire", -1);
        header = intent.getStringExtra("header");
        // The cast holds because every launcher stores an ArrayList of ResImage; three of them
        // convert plain string lists with ResImage.convertToList.
        photos = (ArrayList<ResImage>) intent.getSerializableExtra("photos");
        options = (PreviewOptions) intent.getSerializableExtra("option");
        invalid = intent.getBooleanExtra("invalid", false);
        // photos must be present in the intent, because its size is read at once.
        count = photos.size();
        // 初始化actionBar上的按钮
        View actionBarRightButton = ActionBarHelper
                .addCustomActionBarView(this, R.layout.nim_action_bar_right_picker_preview,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        selectButton = (ImageButton) actionBarRightButton.findViewById(R.id.picker_image_preview_photos_select);
        deleteButton = (TextView) actionBarRightButton.findViewById(R.id.picker_image_preview_photos_delete);
        // With no options passed, the defaults hide the select and delete buttons and show the
        // more menu.
        if (!getOptions().showSelectButton) {
            selectButton.setVisibility(View.GONE);
        } else {
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = viewPager.getCurrentItem();
                    if (TeamsnsUtil.isInListRange(photos, pos)) {
                        // Flips the flag on the model itself, so putSelectedResult sees it on back
                        // press; the range check skips the click when the list is empty.
                        photos.get(pos).selected = !photos.get(pos).selected;
                        refreshSelectState(pos);
                    }
                }
            });
        }
        if (getOptions().showDelete) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = viewPager.getCurrentItem();
                    if (TeamsnsUtil.isInListRange(photos, pos)) {
                        // Removes the current page's image from the shared list before the adapter
                        // is rebuilt.
                        photos.remove(pos);
                    }

                    // Deleting the last image ends the preview through onBackPressed; with
                    // returnResult set, that returns an empty selection.
                    if (TeamsnsUtil.listEmpty(photos)) {
                        PreviewUrlOrFileActivity.this.onBackPressed();
                        return;
                    }
                    // The adapter is rebuilt rather than notified, so every page view and its
                    // index tag is recreated for the shorter list.
                    viewPager.removeAllViews();
                    adapter = new PreviewPagerAdapter(PreviewUrlOrFileActivity.this, photos, getLayoutInflater(), PreviewUrlOrFileActivity.this);
                    viewPager.setAdapter(adapter);
                    // Steps back one page: deleting index 3 moves to index 2 and returns. For next
                    // 0, or next -1 when the first image was deleted, it falls through, loads page
                    // 0 directly and sets the title to "1/count".
                    final int next = pos - 1;
                    if (TeamsnsUtil.isInListRange(photos, next)) {
                        viewPager.setCurrentItem(next);
                        if (next != 0) {
                            return;
                        }
                    }

                    // Pages are found by a tag equal to their index, so tag 0 is the first page.
                    View currView = viewPager.findViewWithTag(0);
                    if (currView != null) {
                        String path = photos.get(0).getPath();
                        loadImage(path, currView);
                    }
                    updateTitle(0);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        moreButton = (ImageView) findViewById(R.id.more_action_menu);
        if (getOptions().showMoreMenu) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // 初始化ViewPager
        viewPager = (ViewPager) findViewById(R.id.picker_image_preview_viewpager);
        viewPager.setOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(2);
        adapter = new PreviewPagerAdapter(this, photos, getLayoutInflater(),
                this); // 初始化图片preview view
        viewPager.setAdapter(adapter);
        // Sets the title before moving the pager, so the initial position shows at once.
        updateTitle(position); // 初始化title
        viewPager.setCurrentItem(position);
        VersionUtil.adjustForStatusBar(moreButton);
        qrDecoder = QrCodeDecoder.SingletonHolder.INSTANCE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the title from a 0-based index: pos 2 of 7 images gives "3/7". An empty list gives an
     * empty title, and the select icon is not touched.
     */
    final void updateTitle(final int pos) {
        count = photos.size();
        if (count <= 0) {
            setTitle("");
        } else {
            refreshSelectState(pos);
            setTitle((pos + 1) + "/" + count);
        }
    }

    // 根据图片选择状态刷新按钮
    public final void refreshSelectState(int pos) {
        // An out-of-range index is ignored, so calls made while pages are deleted cannot throw.
        if (TeamsnsUtil.isInListRange(photos, pos)) {
            ResImage photo = photos.get(pos);
            selectButton.setImageResource(photo.selected ? R.drawable.nim_picker_image_selected : R.drawable.nim_picker_image_normal);
        }
    }

    /**
     * Skips an index past the end and skips the page already shown. Trace: index 1 with no view
     * yet sets currentPosition to 1 and retries after 300 ms; if it is still 1, the retry resets
     * it to -1 so the second call passes the duplicate check.
     */
    public final void showPhotoAt(final int index) {
        if (photos == null || (index > 0 && index >= photos.size())) {
            return;
        }
        if (currentPosition == index) {
            return;
        }
        // Set before the view lookup, so a repeat call for the same index during the wait returns
        // early.
        currentPosition = index;
        View currView = viewPager.findViewWithTag(index);
        if (currView == null) {
            // 页面尚未创建，稍后重试; the retry clears the position first, unless another page was
            // shown meanwhile, so that the check above lets it load this page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (currentPosition == index) {
                        currentPosition = -1;
                        PreviewUrlOrFileActivity.this.showPhotoAt(index);
                    }
                }
            }, 300);
        } else {
            String filePath = photos.get(index).getPath();
            loadImage(filePath, currView);
        }
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    final void loadImage(String path, View parent) {
        if (path == null) {
            path = "";
        }
        final View progress = parent.findViewById(R.id.progress);
        final MultiTouchZoomableImageView img = (MultiTouchZoomableImageView) parent.findViewById(R.id.imageView);
        img.setViewPager(viewPager);
        img.setZoomCallback(new ZoomCallback() {
            @Override
            public void onExit() {
                // Closing on zoom exit is skipped while the progress view shows, that is, while
                // the image is still loading.
                if (getOptions().autoFinish && progress.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }

            @Override
            public void onTap() {
                if (getOptions().autoFinish) {
                    finish();
                }
            }

            @Override
            public void onMenu() {

            }
        });
        img.scrollEnabled = false;
        // Built once on the first load and reused for every page, so the header is parsed only
        // once.
        if (displayOptions == null) {
            Map extras = null;
            if (header != null) {
                extras = (Map) JSON.parse(header);
            }

            // Disk caching matters here: share, save and forward all read the downloaded file back
            // from the disk cache by its URL. RGB_565 uses two bytes per pixel instead of four.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.preview_pic_default)
                    .showImageOnFail(R.drawable.preview_pic_default)
                    .showImageOnLoading(R.drawable.preview_pic_default)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .extraForDownloader(extras)
                    .build();
        }
        if (!path.startsWith("http")) {
            path = "file://" + path;
        }
        // ZoomableViewAware wraps the zoomable view as the loader's target; the listener toggles
        // the progress view.
        ImageLoader.getInstance().displayImage(path, new ZoomableViewAware(img), displayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                progress.setVisibility(View.GONE);
                // Tells the zoomable view that the bitmap is in place, once the progress view is
                // hidden.
                img.onImageReady();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // On failure only the progress view is hidden; the fail placeholder from
                // displayOptions stays visible.
                progress.setVisibility(View.GONE);
            }
        });

        // This callback closes the preview on zoom exit without checking autoFinish, and opens the
        // more menu on the menu gesture.
        img.setZoomCallback(new ZoomCallback() {
            @Override
            public void onExit() {
                PreviewUrlOrFileActivity.this.finish();
            }

            @Override
            public void onTap() {

            }

            @Override
            public void onMenu() {
                PreviewUrlOrFileActivity.this.showMoreMenu();
            }
        });
    }

    /**
     * Shared by every page and built lazily in loadImage.
     */
    private DisplayImageOptions displayOptions;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the title and select icon change here; image loading goes through showPhotoAt.
        updateTitle(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_action_menu) {
            showMoreMenu();
        }
    }

    /**
     * Adds the share item, starts the QR decode, adds the save item, then shows the dialog. Where
     * the QR item lands depends on when the decode calls back: on success it is appended, while a
     * non-empty result without success is inserted after the share item only if the dialog is
     * already showing.
     */
    private void showMoreMenu() {
        final ListDialog dialog = new ListDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addItem(R.string.menu_share_to_contact, new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                if (invalid) {
                    MessageDialogs.showForwardFailedDialog(PreviewUrlOrFileActivity.this, 0, null);
                } else {
                    // For a URL the picker opens only when the downloaded file is already in the
                    // disk cache, because onActivityResult forwards that cached file.
                    String path = photos.get(currentPosition).getPath();
                    if (path.startsWith("http")) {
                        File src = ImageLoader.getInstance().getDiskCache().get(path);
                        if (src != null) {
                            ContactSelectActivity.startForResult(PreviewUrlOrFileActivity.this, SelectorConfigs.forwardConfig(""), 100);
                        } else {
                            ToastUtil.showToast(PreviewUrlOrFileActivity.this, "正在展示图片请稍后再试");
                        }
                    } else {
                        ContactSelectActivity.startForResult(PreviewUrlOrFileActivity.this, SelectorConfigs.forwardConfig(""), 100);
                    }

                }
            }
        });
        // For a URL the decoder gets the cached file's path when there is one, and otherwise the
        // URL itself.
        String path = photos.get(currentPosition).getPath();
        if (path.startsWith("http")) {
            File src = ImageLoader.getInstance().getDiskCache().get(path);
            if (src != null) {
                path = src.getAbsolutePath();
            }
        }
        qrDecoder.decode(path, new QrCodeDecoder.DecodeCallback() {
            @Override
            public void onDecoded(boolean success, final String result) {
                // An empty result adds no QR item, whatever the success flag.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                if (success) {
                    dialog.addItem(R.string.identify_qr_code, new ListDialog.ItemClickCallback() {
                        @Override
                        public void onClick() {
                            QrCodeDecoder.handleScanResult(PreviewUrlOrFileActivity.this.getContext(), result, false, null);
                        }
                    });
                } else {
                    if (dialog.isShowing()) {
                        dialog.insertItemAfter(getString(R.string.identify_qr_code), getString(R.string.menu_share_to_contact), new ListDialog.ItemClickCallback() {
                            @Override
                            public void onClick() {
                                QrCodeDecoder.handleScanResult(PreviewUrlOrFileActivity.this.getContext(), result, false, null);
                            }
                        });
                        dialog.refresh();
                    }
                }
            }
        });
        dialog.addItem(getString(R.string.save_to_device), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                // 动态权限申请
                boolean canSaveAlbum = true;
                // Runtime permission checks apply from API 23 on. When read access is denied, the
                // save waits for onRequestPermissionsResult.
                if (VersionUtil.isAtLeast(23)) {
                    if (ActivityCompat.checkSelfPermission(PreviewUrlOrFileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(PreviewUrlOrFileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_OPEN_ALBUM);
                        canSaveAlbum = false;
                    }
                }
                if (canSaveAlbum) {
                    saveToAlbum();
                }
            }
        });
        dialog.show();
    }

    private void saveToAlbum() {
        // Falls back to pendingPosition when no page has been recorded yet.
        if (currentPosition < 0) {
            currentPosition = pendingPosition;
        }
        if (!ListUtils.isInRange(photos, currentPosition)) {
            return;
        }
        String path = photos.get(currentPosition).getPath();
        // The extension comes from the image's stored mime type and is saved together with the
        // cached file's name.
        String extension = FileUtil.getExtensionFromMimeType(photos.get(currentPosition).getMime()); // 得到后缀名
        if (path.startsWith("http")) {
            File src = ImageLoader.getInstance().getDiskCache().get(path);
            if (src != null) {
                String name = src.getName();
                path = src.getAbsolutePath();
                // 动态权限申请一下
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    // Write access is requested under the same request code as read access, so a
                    // grant leads back into saveToAlbum.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_OPEN_ALBUM);
                } else {
                    FileUtil.saveImageWithName(this, path, name, extension);
                }
                ToastUtil.showToast(this, "已保存到手机相册");
            } else {
                ToastUtil.showToast(this, "正在展示图片请稍后再试");
            }
        } else {
            // Local paths are not copied; only a toast is shown.
            ToastUtil.showToast(this, "本地图片已存在");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both the read and the write permission requests use REQ_OPEN_ALBUM; other request codes
        // are ignored.
        if (requestCode != REQ_OPEN_ALBUM) {
            return;
        }
        boolean allowed = true;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //同意	做原来的操作
            saveToAlbum();
        } else {
            allowed = false;
        }
        if (!allowed) {
            // A denial or an empty grant array shows an explanation dialog instead.
            MessageDialogs.showDialogFromResIds(PreviewUrlOrFileActivity.this, R.string.permission_dialog_title,
                    R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 100 is the contact picker opened by the share item; the intent carries the chosen
        // targets for MessageForwardHelper.
        if (requestCode == 100) { // 转发
            if (resultCode == Activity.RESULT_OK) {
                if (!ListUtils.isInRange(photos, currentPosition)) {
                    return;
                }
                String path = photos.get(currentPosition).getPath();
                File file = null;
                if (path.startsWith("http")) {
                    file = ImageLoader.getInstance().getDiskCache().get(path);
                } else {
                    // A URL resolves to its cached download and anything else to a local file; if
                    // neither exists, nothing is sent.
                    file = new File(path);
                }
                if (file != null && file.exists()) {
                    IMMessage message = null;

                    if (fileCreateTime > 0) {
                        String fileName = file.getName();
                        // The threshold is 10 * 1024 * 1024 = 10485760 bytes; files at or above it
                        // go as a file message, smaller ones as an image message.
                        if (file.length() >= 10L * 1024 * 1024) {
                            message = MessageBuilder.createFileMessage(null, null, file, fileName, "file");
                        } else {
                            message = MessageBuilder.createImageMessage(null, null, file, fileName, "file");
                        }
                        Map<String, Object> addFileExt = new HashMap<>();
                        addFileExt.put("", fileCreateTime);
                        addFileExt.put("", fileExpire);
                        message.setRemoteExtension(addFileExt);
                    } else {
                        /*****************create message*******************/
                        message = MessageSender.createImageOrFileMessage(null, null,
                                file, file.getName(), false);
                    }

                    // 大文件会以文件消息发送，其附件不是图片附件
                    if (message.getAttachment() instanceof ImageAttachment) {
                        // Only image attachments get an extension. A URL whose file decodes as a
                        // GIF is forced to "image/gif" so the extension matches, and
                        // findImageSuffix is given "jpeg" as its fallback.
                        ImageAttachment img = (ImageAttachment) message.getAttachment();
                        String mime = photos.get(currentPosition).getMime();
                        if (path.startsWith("http") && FileUtil.isGifFileByDecode(file.getAbsolutePath())) {
                            mime = "image/gif";
                        }
                        String extension = FileUtil.findImageSuffix(mime, "jpeg");
                        img.setExtension(extension);
                    }

                    MessageForwardHelper.forwardMessages(this, intent, message, new TransferProxy());
                }
            }
        }
        // Every result, forwarding included, also goes to ScanResultHandler for flows started from
        // the QR item.
        ScanResultHandler.handleActivityResult(getContext(), requestCode, intent);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Remote events go to the scan handler for flows started from the QR item.
        ScanResultHandler.handleRemoteResult(this, remote, null);
    }

    public final PreviewOptions getOptions() {
        // Defaults are created lazily and kept, so callers never get null and later reads see the
        // same object.
        if (options == null) {
            options = new PreviewOptions();
        }
        return options;
    }

    /**
     * Request code shared by the read and write storage permission requests.
     */
    private final static int REQ_OPEN_ALBUM = 2;

    @Override
    public void onBackPressed() {
        // With returnResult, back press returns RESULT_OK with the selected images; otherwise the
        // default back behaviour applies.
        if (getOptions().returnResult) {
            Intent intent = new Intent();
            putSelectedResult(intent);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void putSelectedResult(Intent intent) {
        // Keeps the selected images in their list order; none selected gives an empty list under
        // "image_list_result".
        ArrayList<ResImage> list = new ArrayList<ResImage>();
        for (ResImage m : photos) {
            if (m.selected) {
                list.add(m);
            }
        }
        intent.putExtra("image_list_result", list);
    }

    /**
     * Serializable so it can travel as the "option" intent extra. Its defaults show the more menu,
     * close on tap, hide select and delete, and return no result.
     */
    public static final class PreviewOptions implements Serializable {

        // 功能
        public boolean showMoreMenu = true; // 显示更多
        public boolean showSelectButton = false; // 是否显示选择图标
        public boolean autoFinish = true; // 是否点击退出
        public boolean returnResult = false; // 是否返回所选的
        /**
         * Shows the delete button, which removes the current image from the list returned on back
         * press.
         */
        public boolean showDelete = false;

        /**
         * Returns a fresh instance with all defaults, the same object onCreate falls back to when
         * no option is passed.
         */
        public static PreviewOptions create() {
            return new PreviewOptions();
        }
    }

}
