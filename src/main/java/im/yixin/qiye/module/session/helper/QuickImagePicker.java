/*
 * Shows a small popup above an anchor view offering the image described by the intent from
 * ImageUtil.findLatestScreenshot. LoadThumbnailTask loads the image in the background, and skips
 * it in several cases: no storage read permission, the photo id was already offered or saved in
 * preferences, or the path lies under StorageUtils.getPicturesPath(true). Otherwise it loads a
 * mini thumbnail, stores the intent and media item under the lock, and schedules an automatic
 * dismiss. onPostExecute then shows the popup. Tapping the popup dismisses it and hands the item
 * to the callback. Once a thumbnail has loaded, any dismiss saves its photo id so that the photo
 * is not offered again.
 */
package im.yixin.qiye.module.session.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.R;

import java.util.concurrent.locks.ReentrantLock;

public final class QuickImagePicker {

    public AsyncTask<Void, Void, Bitmap> thumbnailTask;
    public interface PickCallback {
        void onPicked(MediaItem pickedItem);
    }
    public final class LoadThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private View anchorView;

        public LoadThumbnailTask(View anchorView) {
            super();
            this.anchorView = anchorView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return loadLatestThumbnail();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                thumbnailView.setImageBitmap(result);
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                int margin = 10; // 留一点边距
                // Nothing is shown if the anchor reports (0,0). Example: root height 1920 and
                // anchor top 1700 give an offset of 220. With BOTTOM gravity, the popup's bottom
                // then sits 10 px above the anchor's top and 10 px from the right edge.
                if (location[0] != 0 || location[1] != 0) {
                    int bottomOffset = QuickImagePicker.this.anchorView.getRootView().getHeight() - location[1];
                    popupWindow.showAtLocation(QuickImagePicker.this.anchorView, Gravity.BOTTOM | Gravity.RIGHT, margin, bottomOffset + margin);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private Bitmap loadLatestThumbnail() {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                return null;
            }
            Intent pickedIntent = ImageUtil.findLatestScreenshot(context);
            if (pickedIntent == null) {
                return null;
            }
            MediaItem item = new MediaItem();
            item.path = pickedIntent.getStringExtra("file_path");
            item.name = pickedIntent.getStringExtra("file_path");
            try {
                long photoId = Long.parseLong(pickedIntent.getStringExtra("photo_id"));
                // A missing or malformed photo_id throws inside the try and returns null.
                // lastPhotoId is updated before the later checks, so a photo rejected below is not
                // retried by this instance.
                if (lastPhotoId != photoId && photoId != FNPreferences.QUICK_SEND_PHOTO.getLong(0L)) {
                    lastPhotoId = photoId;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            String filePath = pickedIntent.getStringExtra("file_path");
            if (TextUtils.isEmpty(filePath)
                    || filePath.contains(StorageUtils.getPicturesPath(true))) {
                return null;
            }
            // lastPhotoId equals photoId at this point.
            final Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                    context.getContentResolver(), lastPhotoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (thumbnail == null) {
                return null;
            }

            // The listener is set again on each successful load and captures this thumbnail. On
            // dismiss, it saves the id, cancels the pending auto-dismiss and recycles the bitmap.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    FNPreferences.QUICK_SEND_PHOTO.put(lastPhotoId);
                    handler.removeCallbacks(dismissRunnable);
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        thumbnail.recycle();
                    }
                }
            });
            // Ten seconds (10 * 1000 ms) after loading, the popup closes itself unless it has
            // already been dismissed.
            handler.postDelayed(dismissRunnable, 10 * 1000);
            // The same lock is taken by the click handler and by dismissOrCancel, so the intent
            // and item are replaced together.
            lock.lock();
            QuickImagePicker.this.pickedIntent = pickedIntent;
            QuickImagePicker.this.pickedMedia = item;
            lock.unlock();
            return thumbnail;
        }
    }
    Handler handler;
    /**
     * -1 means this instance has not yet offered any photo.
     */
    long lastPhotoId = -1;
    ReentrantLock lock = new ReentrantLock();
    PopupWindow popupWindow;
    Intent pickedIntent = null;
    MediaItem pickedMedia = null;
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            popupWindow.dismiss();
        }
    };
    Context context;

    View anchorView;
    ImageView thumbnailView;
    PickCallback callback;
    private View contentView;

    /**
     * If a background load holds the lock, acquiring it here waits for that write to finish.
     * Returns true if a visible popup was dismissed; otherwise cancels a pending load and returns
     * false.
     */
    public boolean dismissOrCancel() {
        if (lock.isLocked()) {
            lock.lock();
            lock.unlock();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            if (thumbnailTask != null && !thumbnailTask.isCancelled()) {
                // Passing true lets cancel interrupt a running doInBackground.
                thumbnailTask.cancel(true);
                thumbnailTask = null;
            }
            return false;
        }
    }

    public QuickImagePicker(Context context, Handler handler, View anchorView, PickCallback callback) {
        this.context = context;
        this.handler = handler;
        this.anchorView = anchorView;
        this.callback = callback;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.quickly_image_picker_layout, null);
        thumbnailView = (ImageView) contentView.findViewById(R.id.qucikly_image_picker_thumbnail);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the popup leaves input focus with the window below. It still takes
        // touches, and outside touches are enabled.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.anim.popwindow_animation_in);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first saves the photo id. pickedMedia is then read under the lock, so
                // a background load cannot replace it during the callback.
                popupWindow.dismiss();
                if (QuickImagePicker.this.callback != null) {
                    lock.lock();
                    QuickImagePicker.this.callback.onPicked(pickedMedia);
                    lock.unlock();
                }
            }
        });
    }
}
