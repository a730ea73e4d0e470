/*
 * Lets a web page pick images from the album or the camera, or choose between the two in a dialog,
 * and returns each image to JS as base64 with its mime and size. excute parses ids, sourceType,
 * count and size, and builds picker options. The select methods set requsetCode, ask for
 * permissions, register the action with JsActionManager and launch the picker or the camera.
 * onActivityResult and onRequestPermissionsResult then carry the flow on to sendImage. sendImage
 * scales and encodes the images on a background executor, then posts the reply and the dialog
 * dismissal to the main thread. The static returnedIds set links requests, because only ids it
 * holds can be preselected later.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.media.picker.ImagePicker;
import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.HandlerUtils;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.network.http.util.SecretHelper;
import im.yixin.qiye.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GetImagesAction extends JsAction {

    public static final int ALBUM_TYPE = 1;
    public static final int CAMERA_TYPE = 2;
    /**
     * Shared by all instances and threads, which is why it is synchronized. It is written on the
     * worker thread in sendImage and read in excute to filter the incoming ids.
     */
    static final Set<String> returnedIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Longest edge in pixels that images are scaled to, taken from size.cx and size.cy.
     * onActivityResult replaces any value that is not positive with 100.
     */
    private int maxEdgePx;
    private ImagePicker.ImagePickerOptions option;
    /**
     * Camera file path held while storage permission is pending. It is consumed in
     * onRequestPermissionsResult under code 6.
     */
    private String tempPath;
    /**
     * Requested ids that also appear in returnedIds. It stays null when the request had no ids
     * array.
     */
    private ArrayList<String> initPhotoes;

    public GetImagesAction(JSMessage message, YXWebViewFragment fragment) {
        super(message, fragment);
    }

    @Override
    public void excute() {
        isRunning = true;
        // Unparsable or missing params become an empty object, and fastjson reads missing ints as
        // 0. A sourceType of 0 then hits the default branch, and no reply is sent.
        JSONObject jsonObject = JSON.parseObject(jsMessage.params);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        JSONArray initIds = jsonObject.getJSONArray("ids");
        int type = jsonObject.getIntValue("sourceType");
        int count = jsonObject.getIntValue("count");
        JSONObject size = jsonObject.getJSONObject("size");
        if (size != null) {
            int cx = size.getIntValue("cx");
            int cy = size.getIntValue("cy");
            // The larger side wins; for example, cx 800 and cy 600 give 800.
            maxEdgePx = cx > cy ? cx : cy;
        }
        if (initIds != null) {
            initPhotoes = new ArrayList<>();
            for (int i = 0; i < initIds.size(); i++) {
                String id = initIds.getString(i);
                // Ids this class never returned are dropped. For example, ids [a, b] where only a
                // was returned before give initPhotoes [a].
                if (id != null && returnedIds.contains(id)) {
                    initPhotoes.add(id);
                }
            }
        }
        option = getImageOption(initPhotoes, count);
        // 1 opens the album, 2 the camera, and 3 a dialog offering both. Any other value does
        // nothing and sends no reply.
        switch (type) {
            case ALBUM_TYPE:
                selectFromAlbum();
                break;
            case CAMERA_TYPE:
                selectFromCamera();
                break;
            case 3:
                selectImages();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results and results whose request code differs from the one this
        // action last stored in requsetCode.
        if (resultCode != Activity.RESULT_OK || requestCode != requsetCode) {
            return;
        }
        // from_local marks a picker result, whose items come from PickerContract. Otherwise a
        // single camera file_path is expected.
        boolean multi = data.getBooleanExtra("from_local", false);
        maxEdgePx = maxEdgePx > 0 ? maxEdgePx : 100;
        if (multi) {
            List<MediaItem> selectedImages = PickerContract.getSelectedImages();
            if (selectedImages == null) {
                ToastUtil.showToast(mActivity, R.string.get_image_error);
                return;
            }
            sendImage(new ArrayList<>(selectedImages));
        } else {
            String path = data.getStringExtra("file_path");
            if (!TextUtils.isEmpty(path)) {
                // Reading the camera file needs storage permission. requsetCode becomes 6 to match
                // that request, and if the permission isn't granted yet the path waits in
                // tempPath.
                JsActionManager.getInstance(mFragment).saveActionForPermission(this);
                requsetCode = 6;
                if (requestPermission(6, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    returnCameraResult(path);
                } else {
                    tempPath = path;
                }
            }
        }
    }

    private void returnCameraResult(String pic) {
        // The reply lists the earlier preselected ids first, each as a bare MediaItem name, and
        // then the new photo.
        List<MediaItem> items = new ArrayList<>();
        if (initPhotoes != null) {
            for (String photoPath : initPhotoes) {
                MediaItem item = new MediaItem();
                item.name = photoPath;
                items.add(item);
            }
        }
        // The picture is saved through FileUtil.saveImage, and the name from getSaveFileName
        // becomes the item's id and path.
        String path = savePicture(pic);
        MediaItem item = new MediaItem();
        item.name = path;
        items.add(item);
        sendImage(items);
    }

    private String savePicture(String pic) {
        FileUtil.saveImage(mActivity, pic);
        return FileUtil.getSaveFileName(pic);
    }

    private void sendImage(List<MediaItem> items) {
        // The worker thread gets its own copy of the list. The progress dialog shown next is
        // dismissed in whichever runnable is posted at the end.
        final List<MediaItem> photos = new ArrayList<>(items);
        ProgressDialogs.show(mActivity, "", false);
        ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray images = new JSONArray();
                boolean canSend = true;
                for (MediaItem photo : photos) {
                    String image = photo.name;
                    File file = new File(image);
                    JSONObject data = new JSONObject();
                    data.put("id", image);
                    // Size is recorded only for existing files. A missing file still gets id, mime
                    // and data entries.
                    if (file.exists()) {
                        data.put("size", file.length());
                        boolean isGif = FileUtil.isGifFile(image);
                        // A single GIF over 5 MB (5 * 1024 * 1024 = 5,242,880 bytes) stops the
                        // whole batch. No JSON reply is sent, only a toast, though ids already
                        // processed stay in returnedIds.
                        if (isGif && file.length() > 5 * 1024 * 1024) {
                            canSend = false;
                            break;
                        }
                    }
                    // Produces text such as "data:image/png;", while the data field carries
                    // "base64,...".
                    String mime = "data:" + getHtmlMime(image) + ";";
                    data.put("mime", mime);
                    String base64 = null;
                    String path = image;
                    int cx = maxEdgePx;
                    File oldF = new File(path);
                    Bitmap.CompressFormat format = null;
                    // Only JPEG and PNG are rescaled, matched by substring on the mime type. GIF
                    // and other types are encoded from the original file.
                    String type = FileUtil.getMimeTypeByName(path);
                    if (type != null) {
                        String typeLower = type.toLowerCase();
                        if (typeLower.contains("jpg") || typeLower.contains("jpeg")) {
                            format = Bitmap.CompressFormat.JPEG;
                        } else if (typeLower.contains("png")) {
                            format = Bitmap.CompressFormat.PNG;
                        }
                    }
                    if (format != null) {
                        String destPath = ImageUtil.createTempImagePath(FileUtil.getFileExtension(path));
                        File destFile = FileCopier.createFile(destPath);
                        if (destFile != null) {
                            // The image is scaled to the cx edge at quality 80. If the temp file
                            // can't be created or scaling fails, path stays the original file.
                            if (ImageUtil.saveScaledImage(oldF, destFile, cx, format, 80)) {
                                path = destPath;
                            }
                        }

                    }
                    // base64File returns "" on a read error, so the data field becomes just
                    // "base64,". Newlines are stripped so the encoded text is a single line.
                    base64 = base64File(path);
                    if (base64 != null) {
                        base64 = base64.replaceAll("\n", "");
                    }
                    base64 = "base64," + base64;
                    data.put("data", base64);
                    images.add(data);
                    // The original path is recorded, not the scaled temp copy, so a later request
                    // can preselect the image by the id it received.
                    returnedIds.add(image);
                }
                if (canSend) {
                    final JSONObject data = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                    data.put("data", images);
                    // callJs and the dialog dismissal must run on the main thread, so they are
                    // posted from the worker.
                    HandlerUtils.getMainHandler(mActivity).post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogs.dismiss();
                            callJs(data);
                        }
                    });
                } else {
                    HandlerUtils.getMainHandler(mActivity).post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogs.dismiss();
                            ToastUtil.showToast(UserSession.getContext(), "图片过大，无法添加");
                        }
                    });
                }

            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 6 is storage for a camera photo, OPEN_ALBUM is storage for the album, and 3 is the
        // camera. Each denial sends DEVICE_PERMISSION, plus a settings dialog once Android stops
        // showing a rationale.
        switch (requestCode) {
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant with no pending camera path still answers JS, with the error reply.
                    if (!TextUtils.isEmpty(tempPath)) {
                        returnCameraResult(tempPath);
                    } else {
                        sendErrorResult();
                    }
                } else {
                    sendErrorResult();
                    if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                        MessageDialogs.showDialogFromResIds(mActivity, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                    }
                }
                break;
            case RequestCode.OPEN_ALBUM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestAlbum();
                } else {
                    sendErrorResult();
                    if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                        MessageDialogs.showDialogFromResIds(mActivity, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                    }
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCamera();
                } else {
                    sendErrorResult();
                    if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                        MessageDialogs.showDialogFromResIds(mActivity, R.string.permission_dialog_title, R.string.open_camera_permission, R.string.login_kickout_ok, true, null);
                    }
                }
                break;
        }
    }

    private void sendErrorResult() {
        JSONObject obj = getBaseJSON(JsonParseUtil.JsResponseType.DEVICE_PERMISSION);
        callJs(obj);
    }

    private void selectFromAlbum() {
        // requsetCode is set before the request, and on a deferred request the action is
        // registered so the permission result can reach it.
        requsetCode = RequestCode.OPEN_ALBUM;
        if (requestPermission(RequestCode.OPEN_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestAlbum();
        } else {
            JsActionManager.getInstance(mFragment).saveActionForPermission(this);
        }
    }

    private void requestAlbum() {
        requsetCode = RequestCode.OPEN_ALBUM;
        // The action is registered before launching, so the picker's result can come back to
        // onActivityResult.
        JsActionManager.getInstance(mFragment).saveAction(this);
        PickImageActivity.launch(mActivity, requsetCode, option);
    }

    private void selectFromCamera() {
        // The camera refuses once 9 or more images are preselected, which matches the cap of 9 in
        // getImageOption.
        final int maxImageCount = 9;
        if (initPhotoes != null && initPhotoes.size() >= maxImageCount) {
            String msg = mActivity.getString(R.string.picker_image_exceed_max_image_select, maxImageCount);
            ToastUtil.showToast(mActivity, msg);
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE));
            return;
        }
        requsetCode = 3;
        if (requestPermission(3, Manifest.permission.CAMERA)) {
            requestCamera();
        } else {
            JsActionManager.getInstance(mFragment).saveActionForPermission(this);
        }
    }

    private void requestCamera() {
        // requsetCode moves from 3 to TAKE_PHOTO, so onActivityResult accepts only the camera's
        // result.
        requsetCode = RequestCode.TAKE_PHOTO;
        JsActionManager.getInstance(mFragment).saveAction(this);
        ImagePicker.openCamera(mActivity, requsetCode, option);
    }


    private void selectImages() {
        pickImageFromWeb();
    }

    public void pickImageFromWeb() {
        ListDialog listDialog = new ListDialog(mActivity);
        listDialog.addItem(mActivity.getString(R.string.op_take_photo), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                selectFromCamera();
            }
        });
        listDialog.addItem(mActivity.getString(R.string.choose_from_photo_album), new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                selectFromAlbum();
            }
        });
        listDialog.show();
    }


    private ImagePicker.ImagePickerOptions getImageOption(ArrayList<String> urls, int count) {
        // count is capped at 9, but 0 (a missing count) passes through unchanged. selectedPaths
        // makes the picker start with the preselected ids.
        if (count > 9) {
            count = 9;
        }
        ImagePicker.ImagePickerOptions option = new ImagePicker.ImagePickerOptions();
        option.titleResId = R.string.op_select_image;
        option.multiSelect = true;
        option.maxCount = count;
        option.showCamera = false;
        option.cropWidth = 720;
        option.cropHeight = 720;
        option.confirmText = "确定";
        option.selectedPaths = urls;
        return option;
    }

    private static final int PORTRAIT_IMAGE_WIDTH = 720;

    /**
     * Matches the extension without regard to case. Anything else, including no extension, maps to
     * image/jpeg.
     */
    private String getHtmlMime(String file) {
        String extension = getExtension(file).toLowerCase();
        if (extension != null) {
            switch (extension) {
                case "png":
                    return "image/png";
                case "jpg":
                case "jpeg":
                    return "image/jpeg";
                case "gif":
                    return "image/gif";
            }
        }
        return "image/jpeg";
    }

    /**
     * Returns the text after the last dot, for example "JPG" for "b.JPG". It returns "" when there
     * is no dot, when the dot is at index 0, or when the dot ends the string.
     */
    private String getExtension(String file) {
        int dot = file.lastIndexOf(".");
        int length = file.length();
        if (dot > 0) {
            dot++;
            if (dot != length) {
                return file.substring(dot, file.length());
            }
        }
        return "";
    }


    /**
     * Reads the whole file into memory in 4 KB chunks and base64-encodes it with SecretHelper. On
     * any IOException it returns "" after closing both streams.
     */
    private String base64File(String fileName) {
        File file = new File(fileName);
        InputStream in = null;
        ByteArrayOutputStream outputStream = null;
        try {
            in = new FileInputStream(file);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return SecretHelper.base64Encode(outputStream.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

}
