/*
 * Screen for writing and submitting a feedback entry: text with a counted limit, one of three
 * types, an optional single picture, and an archive of local log files sent along automatically.
 * Picking a picture goes through a chooser dialog, runtime permission checks and the picker or
 * camera-plus-preview activities, ending in addImage, which stores a 75x75 thumbnail and a temp
 * JPEG path in selectedImage. On submit, the picture upload and the log zip upload run in
 * parallel; each completion path clears its own flag, and the one that finds both flags clear
 * sends the feedback request with whatever URLs were obtained. The server's answer comes back
 * through onReceiveRemote, which closes the progress dialog and finishes the screen on success.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;

import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.image.BitmapDecoder;
import im.yixin.b.qiye.common.util.storage.StorageType2;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.b.qiye.common.media.picker.ImagePicker;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.common.util.ZipUtil;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.module.session.helper.ImageSendHelper;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.protocol.ResUploadManager;
import im.yixin.b.qiye.module.teamsns.util.BitmapImageLoader;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.CreateFeedbackTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CreateFeedbackActivity extends TActionBarActivity
        implements View.OnClickListener  {

    /**
     * Request codes that let onActivityResult route results from the camera, the gallery picker
     * and the camera preview screen.
     */
    static final int REQUEST_PIC_FROM_CAMERA = 101;
    static final int REQUEST_PIC_FROM_GALLERY = 100;
    static final int REQUEST_PIC_PREVIEW = 102;
    ClearableEditText feedbackInput;

    /**
     * Shows how many characters remain, computed as 500 minus the current text length.
     */
    TextView limitHintView;

    private ImageView addPicView;

    private ImageView cancelPicView;

    private TextView submitButton;

    private BitmapImageLoader imageLoader;

    private RadioGroup typeRadioGroup;

    /**
     * Used by the log worker thread to return to the UI thread before it touches the upload flags
     * or starts the log upload.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the last feedback request sent; its response is delivered separately through
     * onReceiveRemote.
     */
    HttpTrans createTrans;

    /**
     * True from submit until the log archive has been uploaded, has failed, or turns out not to
     * exist.
     */
    boolean logUploading;

    /**
     * URL of the uploaded log archive, or null when zipping or uploading failed; reset on every
     * submit.
     */
    String logUrl;

    boolean imageUploading;

    /**
     * Holds 1, 2 or 3, mirroring the checked radio button; starts at 1 because rbtn_1 is checked
     * in onCreate.
     */
    int feedbackType = 1;
    /**
     * Result of the picture upload for the current submit; stays null when nothing was uploaded or
     * the upload failed.
     */
    ResImage uploadedImage;
    /**
     * Picture chosen for the feedback; clearImage sets it to null and addImage recreates it when
     * needed.
     */
    ResImage selectedImage = new ResImage();

    /**
     * Both outcomes of the picture upload clear imageUploading and, if the log side has already
     * finished, send the feedback; on error uploadedImage keeps the null set in the submit
     * handler, so the request carries no picture URL.
     */
    final ResUploadManager.ImageUploadComplete imageUploadCallback = new ResUploadManager.ImageUploadComplete() {
        @Override
        public void onImageUploadComplete(ResImage resImage) {
            imageUploading = false;
            uploadedImage = resImage;
            if(!imageUploading && !logUploading) {
                String thumbUrl = uploadedImage != null ? uploadedImage.getUrl() : null;
                createTrans = FNHttpClient.createFeedback(feedbackInput.getText().toString(),
                        thumbUrl, feedbackType, logUrl);
            }
        }

        @Override
        public void onUploadError(int result, Throwable e) {
            imageUploading = false;
            if(!imageUploading && !logUploading) {
                String thumbUrl = uploadedImage != null ? uploadedImage.getUrl() : null;
                createTrans = FNHttpClient.createFeedback(feedbackInput.getText().toString(),
                        thumbUrl, feedbackType, logUrl);
            }
        }
    };

    public static void start(Context context){
        Intent intent = new Intent(context,CreateFeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_create_feedback);
        findViews();
        initImageLoader();
        ((RadioButton)findViewById(R.id.rbtn_1)).setChecked(true);
        // Kept in step with the radio button checked just above.
        feedbackType = 1;
        typeRadioGroup = ((RadioGroup)findViewById(R.id.gr_choose_feedback_type));
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbtn_1:
                        feedbackType = 1;
                        break;
                    case R.id.rbtn_2:
                        feedbackType = 2;
                        break;
                    case R.id.rbtn_3:
                        feedbackType = 3;
                        break;
                }
            }
        });
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole text, so with 120 characters the hint reads 380; submit is
                // enabled for any non-empty text, including whitespace only, which the click
                // handler then rejects after trimming.
                int len = feedbackInput.getText().toString().length();
                limitHintView.setText(String.valueOf(500 - len));
                setSubmitEnabled(len > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submitButton = (TextView) ActionBarHelper.addCustomActionBarView(this, R.layout.action_right_text_button, ViewGroup.LayoutParams.WRAP_CONTENT);
        submitButton.setId(0);
        submitButton.setText(R.string.feedback_submit);
        // Starts disabled because the input is empty when the screen opens.
        setSubmitEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the empty check, so text made only of spaces shows the
                // empty-input tip instead of being sent.
                String text = feedbackInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showToast(getContext(),getString(R.string.feedback_empty_tip));
                    return;
                }

                // Text with the debug prefix is tried as a command first; an unrecognised command
                // falls through and is submitted as ordinary feedback.
                if (text.startsWith("qyyx:")) {
                    if (handleDebugCommand(text)) return;
                }

                // The progress dialog stays up until onReceiveRemote dismisses it; its cancel
                // listener does nothing.
                ProgressDialogs.show(CreateFeedbackActivity.this,
                        "",true,new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).setCanceledOnTouchOutside(false);

                // Two flags track the two parallel uploads. imageUploading covers the image and
                // logUploading covers the log archive. A request is sent only once both are false.
                // The results from any earlier attempt are reset here so they cannot leak into
                // this one.
                imageUploading = true;
                logUrl = null;
                uploadedImage = null;
                logUploading = true;
                // When uploadImage returns false no callback is expected, so the picture flag is
                // cleared at once and only the log side will send the request.
                if(!ResUploadManager.getInstance().uploadImage(selectedImage,imageUploadCallback,-1)) {
                    imageUploading = false;
                }
                // Zipping and listing files run on a cached executor thread so this file I/O stays
                // off the UI thread.
                ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String logZipFile = StoragePaths.getLogDir() + "/log.zip";
                        final File file = new File(logZipFile);
                        // The archive from an earlier submit is deleted before the log directory
                        // is listed, so it is not zipped into the new archive.
                        if (file.exists()) {
                            file.delete();
                        }

                        List<File> files = new ArrayList<>();
                        File[] tmp = new File(StoragePaths.getLogDir()).listFiles();
                        // listFiles returns null when the directory is missing or unreadable; the
                        // archive then holds only the SDK log, if that exists.
                        if (tmp != null) {
                            for (File f : tmp) {
                                files.add(f);
                            }
                        }

                        String nimLogFile = NIMClient.getSdkStorageDirPath() + "/log/nim_sdk.log";
                        File nimFile = new File(nimLogFile);
                        if (nimFile.exists()) {
                            files.add(nimFile);
                        }

                        // A zip failure is only printed; the existence check below then decides
                        // whether there is anything to upload.
                        try {
                            ZipUtil.zipFiles(logZipFile, files.toArray(new File[0]));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (file.exists()) {
                            // upload for url
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NIMClient.getService(NosService.class).upload(file, "application/zip").setCallback(new RequestCallbackWrapper<String>() {
                                                @Override
                                                public void onResult(int i, String url, Throwable throwable) {
                                                    logUploading = false;
                                                    // Only status 200 with a non-empty URL counts as
                                                    // success; any other result sends the feedback
                                                    // without a log URL.
                                                    if (i == 200 && !TextUtils.isEmpty(url)){
                                                        logUrl = url;
                                                    } else {
                                                        logUrl = null;
                                                    }
                                                    // Whichever upload finishes last sends the request;
                                                    // for example, if the picture finished first, this
                                                    // call sends its URL together with the log URL just
                                                    // received.
                                                    if(!imageUploading && !logUploading) {
                                                        String thumbUrl = uploadedImage != null ? uploadedImage.getUrl() : null;
                                                        createTrans = FNHttpClient.createFeedback(feedbackInput.getText().toString(),
                                                                thumbUrl, feedbackType, logUrl);
                                                    }
                                                }
                                            }
                                    );
                                }
                            });
                        } else {
                            // Without an archive the log side finishes straight away, still on the
                            // UI thread, and may send the request itself.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    logUploading = false;
                                    if(!imageUploading && !logUploading) {
                                        String thumbUrl = uploadedImage != null ? uploadedImage.getUrl() : null;
                                        createTrans = FNHttpClient.createFeedback(feedbackInput.getText().toString(),
                                                thumbUrl, feedbackType, logUrl);
                                    }
                                }
                            });
                        }
                    }

                });
            }
        });
    }

    /**
     * Colour and enabled state change together so a disabled button also looks disabled.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setTextColor(getResources().getColor(R.color.fn_green));
            submitButton.setEnabled(true);
        } else {
            submitButton.setTextColor(getResources().getColor(R.color.fn_green_disable));
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add_pic://添加图片
                if(cancelPicView.getVisibility() == View.VISIBLE){ //已经选择过图片
                    break;
                }
                // Each chooser entry checks its runtime permission first; when the helper returns
                // true the picker is not opened here, and onRequestPermissionsResult opens it with
                // request code 1 or 2 once granted.
                ListDialog dialog = new ListDialog(this);
                dialog.setTitle(R.string.sns_post_msg_pick_new_image);
                dialog.addItem(R.string.sns_post_msg_pick_new_image_from_camera, new ListDialog.ItemClickCallback() {
                    @Override
                    public void onClick() {
                        if (PermissionUtils.checkAndRequest(CreateFeedbackActivity.this,
                                Manifest.permission.CAMERA,
                                1)) {
                            return;
                        }
                        openCamera();
                    }
                });
                dialog.addItem(R.string.sns_post_msg_pick_new_msg_from_local, new ListDialog.ItemClickCallback() {
                    @Override
                    public void onClick() {
                        if (PermissionUtils.checkAndRequest(CreateFeedbackActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                2)) {
                            return;
                        }
                        openGallery();
                    }
                });
                dialog.show();
                break;
            case R.id.img_cancel_pic:
                // Removes the current picture so the add button offers the chooser again.
                clearImage();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker or preview leaves the current image untouched.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PIC_FROM_CAMERA:
                if (intent == null) {
                    ToastUtil.showToast(this,getString(R.string.picker_image_error));
                    return;
                }

                // A camera result flagged from_local gets no preview and is ignored here.
                boolean fromLocal = intent.getBooleanExtra("from_local", false);
                if (fromLocal) {
                    break;
                }

                Intent picIntent = new Intent();
                // handleCameraResult fills picIntent from the camera result; only on success is
                // the preview screen opened, with a confirm label on its button.
                boolean success = ImagePicker.handleCameraResult(picIntent, intent, this);
                if (success) {
                    picIntent.setClass(this, PreviewImageFromCameraActivity.class);
                    picIntent.putExtra("preview_image_btn_text", getString(R.string.confirm2));
                    startActivityForResult(picIntent, REQUEST_PIC_PREVIEW);
                }
                break;
            case REQUEST_PIC_PREVIEW:
                // The preview returns either a confirmed image, passed to addImage through
                // ImageSendHelper, or a retake request that reopens the camera.
                boolean send = intent.getBooleanExtra("RESULT_SEND", false);
                if (send) {
                    ImageSendHelper.sendPickedImages(intent, new ImageSendHelper.ImageSendCallback() {
                        @Override
                        public void sendImage(File file, boolean isOrig, String md5) {
                            addImage(Uri.fromFile(file));
                        }
                    });
                } else {
                    boolean reTake = intent.getBooleanExtra("RESULT_RETAKE", false);
                    if (reTake) {
                        openCamera();
                    }
                }
                break;
            case REQUEST_PIC_FROM_GALLERY:
                // The gallery selection is read from PickerContract rather than from the intent;
                // null means it could not be read and nothing changes.
                List<MediaItem> images = PickerContract.getSelectedImages();
                if (images == null) {
                    ToastUtil.showToast(this,R.string.get_image_error);
                    return;
                }
                // Copied before iterating; each item's name is used as the file path to load.
                List<MediaItem> selectedImages = new ArrayList<>(images);
                for (MediaItem i : selectedImages) {
                    String path = i.name;
                    addImage(Uri.fromFile(new File(path)));
                }
                break;
        }
    }

    @Override
    public void onReceiveRemote(Remote rmt) {
        if (rmt == null) {
            return;
        }
        switch (rmt.action) {
            // This action carries the CreateFeedbackTrans answering the request sent from the
            // upload callbacks.
            case 2061: {
                ProgressDialogs.dismiss();
                CreateFeedbackTrans trans = (CreateFeedbackTrans) rmt.getObject();
                // On success the screen closes; on failure the text and picture stay so the user
                // can submit again, and the hint comes from the response code with a generic
                // fallback message.
                if(trans.isSuccess()){
                    ToastUtil.showToast(this,"提交成功，感谢您的反馈!");
                    finish();
                }else{
                    ToastUtil.showToast(this, FNHttpResCodeUtil.getHint(trans.getAction(),
                            trans.getResCode(),trans.getResMsg(),"提交失败,请重新提交!"));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The cancel button starts hidden because no picture is selected yet; onClick uses its
     * visibility to tell whether one is.
     */
    private void findViews() {
        feedbackInput = (ClearableEditText) findViewById(R.id.et_input_feedback);
        limitHintView = (TextView) findViewById(R.id.txt_limit_hint);
        addPicView = (ImageView) findViewById(R.id.img_add_pic);
        cancelPicView = (ImageView) findViewById(R.id.img_cancel_pic);
        cancelPicView.setOnClickListener(this);
        cancelPicView.setVisibility(View.GONE);
        addPicView.setOnClickListener(this);
    }

    private void initImageLoader(){
        this.imageLoader = new BitmapImageLoader(this, UserSession.getContext());
    }

    @Override
    protected void onDestroy() {
        // Frees the thumbnail bitmap held in selectedImage before the activity goes away.
        clearImage();
        super.onDestroy();
    }

    final void openCamera() {
        ImagePicker.pickFromCamera(this, REQUEST_PIC_FROM_CAMERA, buildPickerOptions());
    }

    final void openGallery() {
        ImagePicker.pickFromGallery(this, REQUEST_PIC_FROM_GALLERY, buildPickerOptions());
    }

    /**
     * Limits picking to one image, matching the single picture slot, and lets the gallery picker
     * offer the camera too.
     */
    private ImagePicker.ImagePickerOptions buildPickerOptions() {
        ImagePicker.ImagePickerOptions options = new ImagePicker.ImagePickerOptions();
        options.titleResId = R.string.sns_post_msg_pick_new_image;
        options.showCamera = true;
        options.confirmText = getString(R.string.confirm2);
        options.maxCount = 1;
        return options;
    }

    /**
     * Re-encodes the picked image as a temp JPEG, then decodes that file and shrinks it to a 75x75
     * thumbnail shown on the add button; selectedImage keeps the thumbnail, the JPEG path,
     * position -1 and the selected flag. If loadBitmap returns null nothing changes.
     */
    private void addImage(Uri uri) {
        Bitmap originalBm = this.imageLoader.loadBitmap(uri);
        if (originalBm != null) {
            String path = saveBitmapToFile(originalBm);
            if (!TextUtils.isEmpty(path)) {
                Bitmap bm = BitmapDecoder.decodeFile(path, 1);
                // OPTIONS_RECYCLE_INPUT frees the full decoded bitmap once the thumbnail has been
                // made.
                bm = ThumbnailUtils.extractThumbnail(bm, 75, 75,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                addPicView.setImageBitmap(bm);
                if (selectedImage == null) {
                    selectedImage = new ResImage();
                }
                selectedImage.setBitmap(bm);
                selectedImage.setPosition(-1);
                selectedImage.setPath(path);
                selectedImage.selected = true;
                cancelPicView.setVisibility(View.VISIBLE);
            } else {
                if (isDestroyedCompatible()) {
                    ToastUtil.showToast(this, R.string.sns_post_msg_add_image_failed);
                }
                cancelPicView.setVisibility(View.GONE);
            }

            // The loaded bitmap is only needed to write the JPEG, so it is freed in both branches.
            if (!originalBm.isRecycled()) {
                originalBm.recycle();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 80 into a temp file with a random UUID name, so
     * repeated picks never overwrite each other; returns the path on success and null when the
     * bitmap is null or recycled or writing fails.
     */
    private static String saveBitmapToFile(Bitmap bm) {
        String fileName = UUID.randomUUID().toString() + ".jpg";
        String compressedFilePath = StorageUtils.getOrCreatePath(fileName, StorageType2.TYPE_TEMP);
        File compressedFile = new File(compressedFilePath);
        if (bm != null && !bm.isRecycled()) {
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(compressedFile));
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
                // Setting bos to null after a successful close keeps the finally block from
                // closing it a second time.
                bos = null;
                return compressedFilePath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return null;
    }

    /**
     * Resets the add button to its placeholder, hides the cancel button and recycles the
     * thumbnail; selectedImage becomes null, so addImage and the submit path must cope with that.
     */
    private void clearImage() {
        addPicView.setImageResource(R.drawable.add_pic);
        cancelPicView.setVisibility(View.GONE);
        if (selectedImage != null
                && selectedImage.getBitmap() != null
                && !selectedImage.getBitmap().isRecycled()) {
            selectedImage.getBitmap().recycle();
        }
        selectedImage = null;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array counts as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            // Each request code maps to one permission; for the camera and gallery codes a grant
            // resumes the action that asked for it, and a denial shows the tip dialog.
            case 0:
                if (!granted) {
                    showPermissionTip(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.can_not_use_sd),
                            getString(R.string.sd_tip));
                }
                break;
            case 1:
                if (!granted) {
                    showPermissionTip(this,
                            Manifest.permission.CAMERA,
                            getString(R.string.can_not_use_camera),
                            getString(R.string.camera_tip));
                } else {
                    openCamera();
                }
                break;
            case 2:
                if (!granted) {
                    showPermissionTip(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            getString(R.string.can_not_use_sd),
                            getString(R.string.sd_tip));
                } else {
                    openGallery();
                }
                break;
        }
    }

    /**
     * Called only after a denial, when Android returns false here if the user chose not to be
     * asked again; only then is the explanation dialog shown, and its button just closes it.
     */
    private static void showPermissionTip(Activity activity, String p, String title, String msg) {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
            MessageDialogs.showMessageDialog(activity, title, msg, "知道了", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Handles feedback text of the form qyyx:<command>; substring(5) drops the five-character
     * prefix and three commands are recognised. For qyyx:getUid the toast shows the account, and
     * the other two show success. Returns false for anything else so the text is submitted
     * normally.
     */
    static boolean handleDebugCommand(String text) {
        String result = "success";
        String subText = text.substring(5);
        if ("debugWebview".equals(subText)) {
            ActivityTracker.enableWebViewDebug();
        } else if ("stopJsCheck".equals(subText)) {
            ActivityTracker.stopJsCheck();
        } else if ("getUid".equals(subText)) {
            result = UserSession.getAccount();
        } else {
            return false;
        }
        ToastUtil.showToast(null,result);
        return true;
    }
}
