/*
 * Full-screen preview of one picked image before quick-sending it, with an original-image toggle
 * in the action bar. The MediaItem arrives under "photo_info". onCreate fills in its size when
 * that is zero, then decodes the file with EXIF rotation for display. Pressing send returns the
 * item and the isOriginal flag with RESULT_OK to the caller that used request code 1002. Without a
 * photo it only finishes, which leaves the default cancelled result. Tapping the toggle or its
 * layout flips isOriginal and updates the tip text and icon.
 */
package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.image.BitmapDecoder;
import im.yixin.b.qiye.common.image.FileSizeFormatter;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.imageview.BaseZoomableImageView;
import im.yixin.qiye.R;

import java.io.File;

/**
 * 图像预览
 *
 */
public class PreviewImageQuickSendActivity extends TActionBarActivity implements View.OnClickListener {
    private File imageFile;
    MediaItem photoInfo;        // 当前图片

    private BaseZoomableImageView imagePreview;

    private Button sendButton;      // 文件发送

    private View originalLayout;
    private ImageButton originalCheckBox; // 原图
    private TextView originalTipView;
    boolean isOriginal = false;                      // 原图

    /**
     * Started for a result with request code 1002, so the calling Activity has to handle the reply
     * in onActivityResult.
     */
    public static void start(Activity context, MediaItem photoInfo) {
        Intent intent = new Intent(context, PreviewImageQuickSendActivity.class);
        intent.putExtra("photo_info", photoInfo);
        context.startActivityForResult(intent, 1002);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_image_for_quicksend_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The custom action bar view holds both the checkbox and the tip text, so both are found
        // inside it rather than in the content layout.
        originalLayout = ActionBarHelper.addCustomActionBarView(this, R.layout.action_right_send_origin_image, ViewGroup.LayoutParams.WRAP_CONTENT);
        originalCheckBox = originalLayout.findViewById(R.id.picker_image_preview_orignal_image);
        originalTipView = originalLayout.findViewById(R.id.picker_image_preview_orignal_image_tip);

        // If the extra is missing, photoInfo and imageFile stay null. The preview then shows the
        // error toast, and send returns no data.
        photoInfo = (MediaItem) getIntent().getSerializableExtra("photo_info");
        if (photoInfo != null) {
            String path = photoInfo.path;
            imageFile = new File(path);
            // When size is 0, it is filled with the file's byte length. The original-image
            // toggle later formats this value as a size. For example, 0 becomes the file length,
            // such as 204800.
            if (photoInfo.size == 0) {
                photoInfo.size = imageFile.length();
            }
        }

        sendButton = findViewById(R.id.buttonSend);
        imagePreview = findViewById(R.id.imageViewPreview);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set only when there is a photo. Otherwise finish runs without
                // setResult, and the caller receives the default cancelled result.
                if (photoInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("photo_info", photoInfo);
                    intent.putExtra("photo_is_origin", isOriginal);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });

        // The layout and the checkbox share one handler, so a tap on either flips isOriginal
        // exactly once.
        originalLayout.setOnClickListener(this);
        originalCheckBox.setOnClickListener(this);

        if (imageFile != null && imageFile.exists()) {
            try {
                // Decoding can throw OutOfMemoryError for large images. It is caught below and
                // reported with a toast instead of ending the activity.
                Bitmap bm = BitmapDecoder.decodeFile(imageFile.getAbsolutePath());

                bm = ImageUtil.rotateByExif(imageFile.getAbsolutePath(), bm);

                if (bm != null) {
                    imagePreview.setImageBitmap(bm);
                } else {
                    ToastUtil.showToast(this, R.string.image_show_error);
                }
            } catch (OutOfMemoryError e) {
                ToastUtil.showToast(this, R.string.memory_out);
            }
        } else {
            ToastUtil.showToast(this, R.string.image_show_error);
        }
    }

    @Override
    public void onDestroy() {
        // The bitmap reference is dropped from the view before the superclass tears the activity
        // down.
        imagePreview.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == originalLayout || v == originalCheckBox) {
            isOriginal = !isOriginal;
            if (isOriginal) {
                if (photoInfo != null) {
                    // When the size is known, it is formatted into the tip string, for example
                    // 204800 bytes through FileSizeFormatter. A size of 0 or less shows the plain
                    // tip.
                    if (photoInfo.size > 0) {
                        originalTipView.setText(String.format(getResources().getString(R.string.picker_image_preview_original_select), FileSizeFormatter.formatFileSize(photoInfo.size)));
                        originalCheckBox.setImageResource(R.drawable.nim_picker_orignal_checked);
                    } else {
                        originalTipView.setText(R.string.picker_image_preview_original);
                        originalCheckBox.setImageResource(R.drawable.nim_picker_orignal_normal);
                    }
                }
            } else {
                originalTipView.setText(R.string.picker_image_preview_original);
                originalCheckBox.setImageResource(R.drawable.nim_picker_orignal_normal);
            }
        }
    }

    /**
     * This page reacts to no remote events.
     */
    @Override
    public void onReceiveRemote(Remote r) {

    }
}
