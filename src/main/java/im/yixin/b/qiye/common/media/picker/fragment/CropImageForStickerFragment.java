/*
 * Shows a preview of a picked image and, when the OK button is pressed, saves it as a custom
 * sticker file and sends the add-sticker request. Options arrive as a serialized PickerOption
 * argument read in onCreate. When `original` is set, the preview is the first GIF frame and the
 * file is copied byte for byte. Otherwise the image is downsampled, shrunk to fit maxCount by
 * minCount and re-encoded in a format picked from the file extension. The add result comes back
 * through onReceiveRemote, which either finishes the activity with RESULT_OK or shows a toast.
 */
package im.yixin.b.qiye.common.media.picker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.media.picker.model.PickerOption;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.AddCollectStickerTrans;
import im.yixin.qiye.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class CropImageForStickerFragment extends TFragment implements View.OnClickListener {

    /**
     * Target of the preview bitmap; it is only set in onViewCreated, so the posted decode relies
     * on the view already existing.
     */
    ImageView     previewView;
    /**
     * Read from the arguments in onCreate and then read without null checks, so the fragment has
     * to be built through newInstance.
     */
    PickerOption params;

    public CropImageForStickerFragment() {
    }

    /**
     * Only action 2077 is handled; other actions are ignored and the progress dialog is left as it
     * is.
     */
    @Override
    public void onReceiveRemote(Remote r) {
        // 添加自定义表情的结果
        if (r.action == 2077) {
            ProgressDialogs.dismiss();
            AddCollectStickerTrans trans = (AddCollectStickerTrans) r.getObject();

            if (trans.isSuccess()) {
                Intent it = new Intent();
                it.putExtra("EXTRA_CROP_COMPLETE", true);
                getActivity().setResult(Activity.RESULT_OK, it);
                getActivity().finish();
            } else {
                Context context = getActivity();
                String hint;
                // Result code -106 always gets the fixed network hint; other codes ask
                // FNHttpResCodeUtil first and fall back to the same hint when it returns an empty
                // string.
                if (trans.getResCode() == -106) {
                    hint = context.getString(R.string.add_failed_and_check_network);
                } else {
                    hint = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg());
                    if (TextUtils.isEmpty(hint)) {
                        hint = context.getString(R.string.add_failed_and_check_network);
                    }
                }
                ToastUtil.showToast(context, hint);
            }
        }
    }

    public static CropImageForStickerFragment newInstance(PickerOption params) {
        CropImageForStickerFragment fragment = new CropImageForStickerFragment();
        Bundle                      args     = new Bundle();
        // Putting params in the arguments bundle lets a recreated fragment read them again in
        // onCreate.
        args.putSerializable("ARG_PARAM", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            params = (PickerOption) getArguments().getSerializable("ARG_PARAM");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_sticker_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.previewView = (ImageView) findView(R.id.image);
        findView(R.id.btn_ok).setOnClickListener(this);
        // The decode runs inside the runnable given to postRunnable, after the preview view and
        // click listener are in place.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // First GIF frame path: if the GIF cannot be opened, the IOException is only
                // printed, bitmap stays null and the failure branch below runs.
                if (params.original) {
                    try {
                        GifDrawable gif = new GifDrawableBuilder().from(params.path).build();
                        bitmap = gif.getCurrentFrame();
                        // The frame is taken before the drawable is recycled.
                        gif.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-GIF path: the limits are the preview dimension resources, and the result
                    // is turned to match the file's EXIF orientation.
                    int widthLimit = getResources().getDimensionPixelSize(R.dimen.width_preview_sticker);
                    int heightLimit = getResources().getDimensionPixelSize(R.dimen.height_preview_sticker);
                    bitmap = decodeScaledBitmap(widthLimit, heightLimit);
                    bitmap = ImageUtil.rotateByExif(params.path, bitmap);
                }
                // A decode failure closes the whole activity after a toast, so no preview is ever
                // shown empty.
                if (bitmap == null) {
                    ToastUtil.showToast(getActivity(), R.string.decode_failed);
                    getActivity().finish();
                    return;
                }
                previewView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 解码缩小的图片
     */
    final Bitmap decodeScaledBitmap(int widthLimit, int heightLimit) {
        // Non-positive limits return null at once, which also keeps the divisions below from
        // dividing by zero.
        if (widthLimit <= 0 || heightLimit <= 0) {
            return null;
        }
        // decode with inSampleSize
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        String path = params.path;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Example: a 1200x800 file with limits 300x200 gives max(4, 4) = 4, so the decode is about
        // 300x200; a 100x100 file gives 0.
        int inSampleSize = Math.max(width / widthLimit, height / heightLimit);
        options.inJustDecodeBounds = false;
        // A zero or negative factor, as for images smaller than the limits, is forced to 1,
        // meaning full size.
        options.inSampleSize = inSampleSize <= 0 ? 1 : inSampleSize;
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtil.logTrace("CropImageForStickerFragment", "decodeFile() called " + e.getMessage());
        }
        return bmp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                boolean success;
                // The file is copied unchanged to params.title; any positive count of copied bytes
                // counts as success, and a failed copy shows no dialog.
                if (this.params.original) {
                    long n = FileCopier.copyFile(this.params.path, this.params.title);
                    success = n > 0;
                } else {
                    int maxSide = params.maxCount;
                    int minSide = params.minCount;
                    Bitmap bitmap = getProcessedImage(maxSide, minSide);
                    if (bitmap != null) {
                        String ext = FileUtil.getFileExtension(params.path);
                        Bitmap.CompressFormat format;
                        // The match is case-sensitive: "png" and "PNG" give PNG, "webp" and "WEBP"
                        // give WEBP, while something like "Png" falls through to JPEG.
                        switch (ext) {
                            case "png":
                            case "PNG":
                                format = Bitmap.CompressFormat.PNG;
                                break;
                            case "webp":
                            case "WEBP":
                                format = Bitmap.CompressFormat.WEBP;
                                break;
                            default:
                                format = Bitmap.CompressFormat.JPEG;
                                break;
                        }
                        success = FileCopier.saveBitmap(bitmap, params.title, format);
                    } else {
                        success = false;
                    }
                    // Covers both a null processed bitmap and a failed save.
                    if (!success) {
                        MessageDialogs.showInfoDialog(getActivity(), getString(R.string.add_failed_and_retry),
                                getString(R.string.i_know));
                    }

                    // The bitmap is recycled after saving, because only the file on disk is used
                    // from here on.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }

                // The add request is sent only when the file at params.title was written.
                if (success) {
                    StickerHelper.addLocalStickerRequest(getActivity(), this.params.title);
                }
                break;
        }
    }

    /**
     * 取已处理好的（缩放）的图片
     */
    private Bitmap getProcessedImage(int maxSide, int minSide) {
        // 解码
        Bitmap bmp = decodeScaledBitmap(maxSide, minSide);
        if (bmp != null) {
            // scale
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // Example: a decoded 500x450 bitmap with maxSide 400 and minSide 300 gives max(1.5,
            // 1.25) = 1.5, so it is scaled to 333x300; a scale of 1 or less keeps the bitmap as it
            // is.
            float scale = Math.max(height / (float) minSide, width / (float) maxSide);
            if (scale > 1) {
                int w = (int) (width / scale);
                int h = (int) (height / scale);
                try {
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, false);
                    // createScaledBitmap can return the same instance, and recycling it then would
                    // destroy the result.
                    if (scaled != bmp) {
                        bmp.recycle();
                    }
                    bmp = scaled;
                } catch (OutOfMemoryError e) {
                    LogUtil.logTrace("CropImageForStickerFragment", "getProcessImage() called " + e.getMessage());
                    // On out of memory the source is recycled and null is returned, so onClick
                    // reports failure.
                    bmp.recycle();
                    bmp = null;
                }
            }
        }
        return bmp;
    }
}
