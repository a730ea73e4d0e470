/*
 * Album mode lists the device's images from MediaStore, newest first, in a four-column grid; in
 * single mode a tap returns the image at once, otherwise taps toggle images up to maxCount and the
 * user confirms or opens the preview. Camera mode builds no grid and hands the capture to the
 * system camera, which writes to outPath; that path survives recreation through the saved state.
 * Both modes can crop to cropWidth x cropHeight before returning "file_path", while a multiple
 * pick goes back through PickerContract. allImages and selected hold the same MediaItem objects,
 * and onImageClicked keeps each item's checked flag in step with its membership in selected.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.common.image.BitmapDecoder;
import im.yixin.b.qiye.common.image.FileSizeFormatter;
import im.yixin.b.qiye.common.media.picker.ImagePicker;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.util.storage.StorageType2;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.qiye.common.media.picker.model.PickerContract;
import im.yixin.qiye.common.media.picker.model.PickerOption;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * The image picker. In album mode it lists the device's images; the user picks one or several
 * (up to maxCount) and confirms. In camera mode it has the camera take a photo into a file.
 * Results: "file_path" for a single (possibly cropped) image or a photo ("from_local" false),
 * otherwise the picked images through PickerContract with "from_local" true and "is_original".
 */
public class PickImageActivity extends TActionBarActivity {

    /**
     * EXTRA_OUT_PATH is also the key under which outPath is kept in the saved instance state.
     */
    private static final String EXTRA_OPTIONS = "picker_options";
    private static final String EXTRA_CAMERA = "picker_camera";
    private static final String EXTRA_OUT_PATH = "picker_out_path";

    /**
     * onActivityResult uses this to tell the system camera's answer apart from REQUEST_PREVIEW.
     */
    private static final int REQUEST_CAMERA = 1;

    /** PickerAlbumPreviewActivity's request code. */
    static final int REQUEST_PREVIEW = 5;

    private ImagePicker.ImagePickerOptions options;

    /**
     * Where a camera photo or a cropped image is written; when empty, openCamera and cropTo make a
     * temp file instead.
     */
    private String outPath;

    /**
     * Every image found in the album, in grid order; with the camera cell shown, grid position p
     * maps to index p - 1.
     */
    private final List<MediaItem> allImages = new ArrayList<MediaItem>();

    /**
     * Picked items in the order they were picked; the first one is what gets cropped or returned
     * as "file_path".
     */
    private final List<MediaItem> selected = new ArrayList<MediaItem>();

    /**
     * Stays null in camera mode because buildView never runs there, which onActivityResult relies
     * on.
     */
    private BaseAdapter adapter;

    private Button confirmButton;

    private Button previewButton;

    /** The album. */
    public static void launch(Activity activity, int requestCode, ImagePicker.ImagePickerOptions options) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The camera; the photo goes to a new file in the temp folder. */
    public static void launchCamera(Activity activity, int requestCode, ImagePicker.ImagePickerOptions options) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        // Launched this way the activity shows no grid; onCreate goes straight to the camera.
        intent.putExtra(EXTRA_CAMERA, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The camera, taking the photo into outPath. */
    public static void start(Activity activity, int requestCode, String outPath) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_OPTIONS, new ImagePicker.ImagePickerOptions());
        intent.putExtra(EXTRA_CAMERA, true);
        intent.putExtra(EXTRA_OUT_PATH, outPath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @param from        1: the album, otherwise the camera
     * @param outPath     where a single or cropped image is written
     * @param contentType the kind of image picked (stickers are images like others)
     * @param title       the title, or null for the default
     */
    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect,
                             int maxCount, boolean showCamera, boolean crop, int outWidth, int outHeight,
                             PickerOption.ContentType contentType, String title) {
        ImagePicker.ImagePickerOptions options = new ImagePicker.ImagePickerOptions();
        options.multiSelect = multiSelect;
        options.maxCount = maxCount;
        options.showCamera = showCamera;
        options.crop = crop;
        options.cropWidth = outWidth;
        options.cropHeight = outHeight;
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        // Only from == 1 opens the album; any other value opens the camera.
        intent.putExtra(EXTRA_CAMERA, from != 1);
        intent.putExtra(EXTRA_OUT_PATH, outPath);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (ImagePicker.ImagePickerOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        if (options == null) {
            // Without options the defaults apply: an album with multiSelect off and maxCount 9.
            options = new ImagePicker.ImagePickerOptions();
        }
        outPath = getIntent().getStringExtra(EXTRA_OUT_PATH);
        if (savedInstanceState != null && savedInstanceState.getString(EXTRA_OUT_PATH) != null) {
            // After recreation the saved path wins, because a temp path chosen by openCamera
            // existed only in the lost instance and the camera is writing to it.
            outPath = savedInstanceState.getString(EXTRA_OUT_PATH);
        }
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            // The camera is opened only on first creation; after recreation its pending result
            // arrives in onActivityResult instead.
            if (savedInstanceState == null) {
                openCamera();
            }
            // Camera mode sets no content view; the activity only waits for the camera's answer.
            return;
        }
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        // titleResId wins over titleRes, and an Intent title given to start() wins over both.
        int titleRes = options.titleResId != 0 ? options.titleResId : options.titleRes;
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else if (titleRes != 0) {
            setTitle(titleRes);
        }
        // Images must be loaded before buildView so the adapter count and the preselected items
        // are right; updateConfirm then labels the buttons for that preselection.
        loadImages();
        setContentView(buildView());
        updateConfirm();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_OUT_PATH, outPath);
    }

    private boolean isSingle() {
        // Both conditions are needed: multiSelect false with the default maxCount of 9 still gives
        // multi-pick behavior, with toggling and a confirm button.
        return !options.multiSelect && options.maxCount <= 1;
    }

    private void openCamera() {
        if (TextUtils.isEmpty(outPath)) {
            // A random UUID name in the temp folder gives each capture a fresh file unless a path
            // was supplied.
            outPath = StorageUtils.getOrCreatePath(StringUtils.randomUuid() + ".jpg", StorageType2.TYPE_TEMP);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(outPath));
        // Lets the camera app write through the file URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showToast(this, R.string.picker_image_error);
            // With no camera app nothing else can be shown in camera mode; reached from the
            // album's camera cell this also closes the album.
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW) {
            onPreviewResult(resultCode, data);
            return;
        }
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A cancelled or failed capture closes the activity only in camera mode, where no grid was
        // built; from the album's camera cell the grid stays open.
        if (resultCode != RESULT_OK || outPath == null || !new File(outPath).exists()) {
            if (allImages.isEmpty() && adapter == null) {
                finish();
            }
            return;
        }
        String path = outPath;
        if (options.crop) {
            path = cropTo(path, options.cropWidth, options.cropHeight);
            if (path == null) {
                ToastUtil.showToast(this, R.string.picker_image_error);
                finish();
                return;
            }
        }
        Intent result = new Intent();
        result.putExtra("file_path", path);
        // "from_local" false marks a photo taken by the camera rather than picked from the album.
        result.putExtra("from_local", false);
        setResult(RESULT_OK, result);
        finish();
    }

    private void loadImages() {
        Cursor cursor = null;
        try {
            // Column indices below follow this projection: 0 id, 1 file path, 2 MIME type, 3
            // width, 4 height, 5 size.
            cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{Media._ID, Media.DATA, Media.MIME_TYPE, Media.WIDTH, Media.HEIGHT, Media.SIZE},
                    null, null, Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Entries whose file is gone are skipped so the grid only shows readable files.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                MediaItem item = new MediaItem();
                item.id = cursor.getInt(0);
                item.path = path;
                item.name = path;
                item.mimeType = cursor.getString(2);
                item.width = cursor.getInt(3);
                item.height = cursor.getInt(4);
                // the app keeps an image's byte size in this field (the send checks it against 100 MB)
                item.size = cursor.getLong(5);
                // Preselected paths are marked checked and added to selected in album order, not
                // in the order the caller listed them.
                if (options.selectedPaths != null && options.selectedPaths.contains(path)) {
                    item.checked = true;
                    selected.add(item);
                }
                allImages.add(item);
            }
        } catch (RuntimeException e) {
            // no readable album: the grid stays empty
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setHorizontalSpacing(4);
        grid.setVerticalSpacing(4);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return allImages.size() + (options.showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Before layout the grid reports width 0, so 200 px is used; on a 1080 px grid
                // each cell is 1080 / 4 = 270 px.
                int size = grid.getWidth() > 0 ? grid.getWidth() / 4 : 200;
                FrameLayout cell = new FrameLayout(PickImageActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(size, size));
                if (options.showCamera && position == 0) {
                    TextView camera = new TextView(PickImageActivity.this);
                    camera.setText(R.string.input_panel_take);
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(Color.DKGRAY);
                    camera.setTextColor(Color.WHITE);
                    cell.addView(camera, new FrameLayout.LayoutParams(size, size));
                    return cell;
                }
                // Skips the camera cell: with showCamera, grid position 1 shows allImages[0].
                MediaItem item = allImages.get(position - (options.showCamera ? 1 : 0));
                ImageView image = new ImageView(PickImageActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageHelper.display("file://" + item.path, image);
                // Checked images are shown at half opacity; this is the only selection mark in the
                // grid.
                image.setAlpha(item.checked ? 0.5f : 1f);
                cell.addView(image, new FrameLayout.LayoutParams(size, size));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (options.showCamera && position == 0) {
                    openCamera();
                    return;
                }
                // Uses the same offset as the adapter so the tapped cell and the item agree.
                onImageClicked(allImages.get(position - (options.showCamera ? 1 : 0)));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        confirmButton = new Button(this);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        previewButton = new Button(this);
        previewButton.setText(R.string.picker_image_preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview's answer comes back under REQUEST_PREVIEW and is handled in
                // onPreviewResult.
                PickerAlbumPreviewActivity.start(PickImageActivity.this, new ArrayList<MediaItem>(selected), 0, true,
                        options.sendOriginal, selected, options.maxCount, confirmText());
            }
        });
        // In single mode there are no buttons, since a tap finishes at once.
        if (!isSingle()) {
            root.addView(previewButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            root.addView(confirmButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    private void onImageClicked(MediaItem item) {
        if (isSingle()) {
            selected.clear();
            selected.add(item);
            item.checked = true;
            finishWithSelection();
            return;
        }
        if (item.checked) {
            item.checked = false;
            selected.remove(item);
        } else if (selected.size() < options.maxCount) {
            item.checked = true;
            selected.add(item);
        } else {
            ToastUtil.showToast(this, getString(R.string.picker_image_exceed_max_image_select, options.maxCount));
        }
        // Redraws the grid so the changed opacity shows.
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        // Guards calls made before buildView has created the buttons, as in camera mode.
        if (confirmButton == null) {
            return;
        }
        String text = confirmText();
        // With three picked and no custom text the label reads like "Send(3)"; with none picked
        // both buttons are disabled.
        confirmButton.setText(selected.isEmpty() ? text : text + "(" + selected.size() + ")");
        confirmButton.setEnabled(!selected.isEmpty());
        previewButton.setEnabled(!selected.isEmpty());
    }

    private String confirmText() {
        // Order of choice: confirmText, then buttonText, then the default send string.
        return !TextUtils.isEmpty(options.confirmText) ? options.confirmText
                : !TextUtils.isEmpty(options.buttonText) ? options.buttonText : getString(R.string.send);
    }

    /**
     * The preview's send returns its selection (through PickerContract) and the "original" flag:
     * that is the pick. Its back (result 2) returns the selection as changed there.
     */
    private void onPreviewResult(int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // Keeps the "original" choice made in the preview, or the current one if the preview sent
        // none.
        options.sendOriginal = data.getBooleanExtra("is_original", options.sendOriginal);
        if (resultCode == RESULT_OK) {
            // The preview's own result intent is passed on, with "from_local" added, as this
            // activity's result.
            data.putExtra("from_local", true);
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == 2) {
            selected.clear();
            selected.addAll(FileSizeFormatter.availableImages);
            adapter.notifyDataSetChanged();
            updateConfirm();
        }
    }

    private void finishWithSelection() {
        if (selected.isEmpty()) {
            return;
        }
        Intent result;
        // A single-path result is used when cropping, or in single mode with an outPath; without
        // crop the picked file's own path is returned, and outPath only selects this branch.
        if (options.crop || (isSingle() && !TextUtils.isEmpty(outPath))) {
            String path = selected.get(0).path;
            if (options.crop) {
                path = cropTo(path, options.cropWidth, options.cropHeight);
            }
            // Null only comes from a failed crop; the activity stays open so the user can pick
            // again.
            if (path == null) {
                ToastUtil.showToast(this, R.string.picker_image_error);
                return;
            }
            result = new Intent();
            result.putExtra("file_path", path);
        } else {
            // PickerContract receives a copy of the selection and the full album list.
            result = PickerContract.buildResult(new ArrayList<MediaItem>(selected), allImages);
        }
        result.putExtra("from_local", true);
        result.putExtra("is_original", options.sendOriginal);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Cuts the middle of the image to the aspect of width x height, scales it to that size and
     * writes it as JPEG to outPath (or a new temp file).
     *
     * @return the written file's path, or null
     */
    private String cropTo(String source, int width, int height) {
        // Decoding sampled to the screen size bounds memory before cutting.
        Bitmap bitmap = BitmapDecoder.decode(source, true);
        if (bitmap == null) {
            return null;
        }
        if (width > 0 && height > 0) {
            // Example for 200 x 100 (ratio 2): a 1000 x 800 image gives ch = 500, a 1000 x 500 cut
            // from (0, 150); an 800 x 300 image gives ch = 400 > 300, so ch = 300, cw = 600, cut
            // from (100, 0). Either way it is then scaled to 200 x 100.
            float ratio = (float) width / height;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int cw = w;
            int ch = Math.round(w / ratio);
            if (ch > h) {
                ch = h;
                cw = Math.round(h * ratio);
            }
            Bitmap cut = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
            bitmap = Bitmap.createScaledBitmap(cut, width, height, true);
        }
        // If outPath is the source itself, a temp file is used so the image being read is not
        // overwritten.
        String path = !TextUtils.isEmpty(outPath) && !outPath.equals(source) ? outPath
                : StorageUtils.getOrCreatePath(StringUtils.randomUuid() + ".jpg", StorageType2.TYPE_TEMP);
        if (path == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // The folder may not exist yet for a caller-supplied outPath.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // JPEG at quality 90; a failed compress returns null, like a failed write.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? path : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Remote events are not used by the picker.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
