/*
 * Shows a list of photos full screen in a ViewPager, where the user can select or deselect each
 * one, switch the "original" flag, and then send or go back. onCreate copies the photo list from
 * PickerContract.getSelectedImages() and the starting selection from
 * FileSizeFormatter.availableImages into its own lists. Page changes refresh the title and the
 * select icon. showImage decodes the bitmap for one page. Clicks change each item's checked flag
 * and the selectedPhotos list together. Send finishes with RESULT_OK, the selection and the
 * original flag; back finishes with result code 2 and both lists. onPause and onResume detach and
 * reattach the adapter.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.adapter.PreviewAdapter;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.imageview.MultiTouchZoomableImageView;
import im.yixin.b.qiye.common.image.BitmapDecoder;
import im.yixin.b.qiye.common.image.FileSizeFormatter;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own page-change and click listener: onCreate registers this instance on the
 * pager and on the select, original and send views, and also passes it to the PreviewAdapter.
 */
public class PickerAlbumPreviewActivity extends TActionBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private PreviewAdapter adapter;
    private MultiTouchZoomableImageView imageView;
    /**
     * Page to restore in onResume, copied from currentIndex in onPause; -1 means nothing is
     * pending.
     */
    private int pendingPos;

    private ViewPager pager;
    /**
     * addAll copies references, so setting checked on these items changes the same objects that
     * the cached source list holds.
     */
    private List<MediaItem> photos;
    /**
     * Current selection, matched by MediaItem.id; onClick keeps it in step with each item's
     * checked flag.
     */
    private List<MediaItem> selectedPhotos;
    /**
     * Maximum selection size; it is 9 when the launch extra is absent.
     */
    private int sizeLimit;
    private ImageButton selectButton;
    private TextView sendView;
    /**
     * Photo count fixed in onCreate; only updateTitle reads it.
     */
    private int totalCount;
    private ImageButton originalButton;
    private TextView originalTip;
    private boolean supportOriginal;
    private boolean original;
    private String confirmName;
    /**
     * Page that showImage last handled; -1 before showImage runs and again after onPause. onClick
     * treats it as the page being acted on.
     */
    private int currentIndex;
    /**
     * Starting page taken from the launch extra; after onCreate the pager, not this field, tracks
     * the visible page.
     */
    private int currentPos;

    public PickerAlbumPreviewActivity() {
        this.pendingPos = -1;
        this.selectedPhotos = new ArrayList<>();
        this.photos = new ArrayList<>();
        this.currentPos = 0;
        this.currentIndex = -1;
    }

    /**
     * The extra keys written here are the ones onCreate reads back, so a rename must change both
     * places. The request code is PickImageActivity.REQUEST_PREVIEW.
     */
    public static void start(Activity activity, List<MediaItem> allImages, int currentIndex, boolean showOriginal, boolean original, List<MediaItem> selectedItems, int sizeLimit, String buttonName) {
        // The lists go into the intent through PickerContract.buildResult, but onCreate reads them
        // from PickerContract.getSelectedImages and FileSizeFormatter.availableImages, not from
        // extras.
        Intent data = PickerContract.buildResult(allImages, selectedItems);
        data.setClass(activity, PickerAlbumPreviewActivity.class);
        data.putExtra("current_pos", currentIndex);
        data.putExtra("support_original", showOriginal);
        data.putExtra("is_original", original);
        data.putExtra("muti_select_size_limit", sizeLimit);
        data.putExtra("confirm_name", buttonName);
        activity.startActivityForResult(data, PickImageActivity.REQUEST_PREVIEW);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_picker_image_preview_activity);
        installToolbar();
        Intent intent = getIntent();
        this.supportOriginal = intent.getBooleanExtra("support_original", false);
        this.original = intent.getBooleanExtra("is_original", false);
        this.currentPos = intent.getIntExtra("current_pos", 0);
        this.sizeLimit = intent.getIntExtra("muti_select_size_limit", 9);
        this.confirmName = intent.getStringExtra("confirm_name");
        // The list is cleared before filling; a null cache leaves it empty, so totalCount is 0 and
        // the title is blank.
        this.photos.clear();
        List<MediaItem> photosCache = PickerContract.getSelectedImages();
        if (photosCache != null) {
            this.photos.addAll(photosCache);
        }
        this.totalCount = this.photos.size();
        this.selectedPhotos.clear();
        List<MediaItem> selectedPhotosCache = FileSizeFormatter.availableImages;
        if (selectedPhotosCache != null) {
            this.selectedPhotos.addAll(selectedPhotosCache);
        }
        View selectGroup = ActionBarHelper.addCustomActionBarView(this, R.layout.nim_action_bar_right_picker_preview,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.selectButton = (ImageButton) selectGroup.findViewById(R.id.picker_image_preview_photos_select);
        this.selectButton.setOnClickListener(this);
        this.originalButton = (ImageButton) findViewById(R.id.picker_image_preview_orignal_image);
        this.originalButton.setOnClickListener(this);
        this.originalTip = (TextView) findViewById(R.id.picker_image_preview_orignal_image_tip);
        // INVISIBLE rather than GONE keeps the space these views take in the layout.
        if (!this.supportOriginal) {
            this.originalButton.setVisibility(View.INVISIBLE);
            this.originalTip.setVisibility(View.INVISIBLE);
        }
        this.sendView = (TextView) findViewById(R.id.picker_image_preview_send);
        this.sendView.setOnClickListener(this);
        // Both labels are set before the pager exists. updateOriginal uses currentIndex, which is
        // still -1 at this point.
        updateSendButton();
        updateOriginal(this.original);
        this.pager = (ViewPager) findViewById(R.id.picker_image_preview_viewpager);
        this.pager.addOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive, so findViewWithTag in showImage
        // can find neighbouring pages.
        this.pager.setOffscreenPageLimit(2);
        // The width and height passed here are the pager's declared layout params, read before
        // layout, not measured sizes.
        this.adapter = new PreviewAdapter(this, this.photos, getLayoutInflater(), this.pager.getLayoutParams().width, this.pager.getLayoutParams().height, this);
        this.pager.setAdapter(this.adapter);
        // Title and select icon are set directly here instead of waiting for onPageSelected to
        // fire for the first page.
        updateTitle(this.currentPos);
        updatePage(this.currentPos);
        this.pager.setCurrentItem(this.currentPos);
    }

    /**
     * Only the upper bound is checked. The select icon follows photo.checked, and the original tip
     * is recomputed for this position.
     */
    private void updatePage(int position) {
        if (this.photos != null && position < this.photos.size()) {
            MediaItem photo = this.photos.get(position);
            if (photo.checked) {
                this.selectButton.setImageResource(R.drawable.nim_picker_image_selected);
            } else {
                this.selectButton.setImageResource(R.drawable.nim_picker_preview_unselected);
            }
            updateOriginalTip(this.original, position);
        }
    }

    /**
     * Pages are numbered from one: position 2 of 5 photos gives "3/5".
     */
    private void updateTitle(int position) {
        if (this.totalCount <= 0) {
            setTitle("");
            return;
        }
        setTitle((position + 1) + "/" + this.totalCount);
    }

    /**
     * Pages are found by a tag equal to their position. A repeat call for the page already
     * recorded returns at once.
     */
    public final void showImage(final int position) {
        if (this.photos == null || (position > 0 && position >= this.photos.size())) {
            return;
        }
        if (this.currentIndex == position) {
            return;
        }
        this.currentIndex = position;
        LinearLayout layout = (LinearLayout) this.pager.findViewWithTag(position);
        if (layout == null) {
            // The page view is not created yet; try again shortly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The retry runs only if no other page was shown and onPause has not reset
                    // currentIndex. It first sets currentIndex to -1 so the equality check in
                    // showImage does not stop the second attempt.
                    if (PickerAlbumPreviewActivity.this.currentIndex == position) {
                        PickerAlbumPreviewActivity.this.currentIndex = -1;
                        PickerAlbumPreviewActivity.this.showImage(position);
                    }
                }
            }, 300L);
            return;
        }
        this.imageView = (MultiTouchZoomableImageView) layout.findViewById(R.id.imageView);
        this.imageView.setViewPager(this.pager);
        MediaItem photo = this.photos.get(position);
        if (photo != null && photo.path != null) {
            Bitmap bitmap = BitmapDecoder.decode(photo.path);
            // If decoding fails, currentIndex stays at this position, so later calls for the same
            // page do not try again.
            if (bitmap == null) {
                this.imageView.showBitmap(ImageUtil.getDownloadFailedBitmap());
                ToastUtil.showToast(this, this.getString(R.string.picker_image_error));
                return;
            }
            // If rotating by EXIF runs out of memory, the unrotated bitmap is shown.
            try {
                bitmap = ImageUtil.rotateByExif(photo.path, bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            this.imageView.showBitmap(bitmap);
        }
    }

    /**
     * The label is confirmName, or the built-in default when confirmName is empty, followed by the
     * count when anything is selected: "Done" with 3 selected gives "Done(3)".
     */
    private void updateSendButton() {
        int selected = this.selectedPhotos.size();
        String name;
        if (TextUtils.isEmpty(this.confirmName)) {
            name = "\u53d1\u9001";
        } else {
            name = this.confirmName;
        }
        if (selected > 0) {
            this.sendView.setEnabled(true);
            this.sendView.setText(name + "(" + selected + ")");
            return;
        }
        this.sendView.setEnabled(true);
        this.sendView.setText(name);
    }

    private void updateSelectIcon(boolean selected) {
        if (selected) {
            this.selectButton.setImageResource(R.drawable.nim_picker_image_selected);
        } else {
            this.selectButton.setImageResource(R.drawable.nim_picker_preview_unselected);
        }
    }

    /**
     * Always uses currentIndex, not the page the pager is showing.
     */
    private void updateOriginal(boolean value) {
        updateOriginalTip(value, this.currentIndex);
    }

    /**
     * The size text and checked icon appear only when value is true and the item's size is above
     * 0. For example, original on with a 2048-byte item shows the formatted size. Original on with
     * size 0 still shows the plain tip and normal icon.
     */
    private void updateOriginalTip(boolean value, int position) {
        if (this.photos != null) {
            if (value) {
                long fileSize = 0;
                if (TeamsnsUtil.isInListRange(this.photos, position)) {
                    MediaItem photo = this.photos.get(position);
                    fileSize = photo.size;
                }
                if (fileSize > 0) {
                    this.originalTip.setText(String.format(getResources().getString(R.string.picker_image_preview_original_select), FileSizeFormatter.formatFileSize(fileSize)));
                    this.originalButton.setImageResource(R.drawable.nim_picker_orignal_checked);
                    return;
                }
                this.originalTip.setText(R.string.picker_image_preview_original);
                this.originalButton.setImageResource(R.drawable.nim_picker_orignal_normal);
                return;
            }
            this.originalTip.setText(R.string.picker_image_preview_original);
            this.originalButton.setImageResource(R.drawable.nim_picker_orignal_normal);
        }
    }

    @Override
    public void onResume() {
        // Reattaches the adapter dropped in onPause and returns to the saved page. Only the title
        // is refreshed here; showImage is not called.
        if (this.pendingPos != -1) {
            this.pager.setAdapter(this.adapter);
            updateTitle(this.pendingPos);
            this.pager.setCurrentItem(this.pendingPos);
            this.pendingPos = -1;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Detach the adapter and remember the page to restore it in onResume.
        this.pager.setAdapter(null);
        // Resetting currentIndex makes showImage load the page again after resume, and makes any
        // pending retry skip itself.
        this.pendingPos = this.currentIndex;
        this.currentIndex = -1;
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_image_preview_photos_select) {
            // The limit is checked only when adding. With sizeLimit 9 and 9 items selected,
            // tapping an unchecked photo shows a toast, while tapping a checked one still
            // deselects it.
            if (this.photos == null || this.currentIndex >= this.photos.size()) {
                return;
            }
            MediaItem photo = this.photos.get(this.currentIndex);
            boolean checked = photo.checked;
            if (this.selectedPhotos != null && this.selectedPhotos.size() >= this.sizeLimit && !checked) {
                ToastUtil.showToast(this, String.format(getResources().getString(R.string.picker_image_exceed_max_image_select), this.sizeLimit));
                return;
            }
            photo.checked = !checked;
            updateSelectIcon(!checked);
            // Adding skips an id that is already present. Removing deletes every entry with that
            // id.
            if (!checked) {
                boolean have = false;
                for (int i = 0; i < this.selectedPhotos.size(); i++) {
                    if (this.selectedPhotos.get(i).id == photo.id) {
                        have = true;
                    }
                }
                if (!have) {
                    this.selectedPhotos.add(photo);
                }
            } else {
                Iterator<MediaItem> it = this.selectedPhotos.iterator();
                while (it.hasNext()) {
                    MediaItem item = it.next();
                    if (item.id == photo.id) {
                        it.remove();
                    }
                }
            }
            updateSendButton();
        } else if (v.getId() == R.id.picker_image_preview_send) {
            // Sending with nothing selected selects the current photo, so the result is never
            // empty.
            if (this.selectedPhotos != null && this.selectedPhotos.size() == 0) {
                MediaItem photo = this.photos.get(this.currentIndex);
                photo.checked = true;
                this.selectedPhotos.add(photo);
            }
            // The result carries only the selected photos and the original flag.
            setResult(RESULT_OK, PickerContract.buildResultWithOriginal(this.selectedPhotos, this.original));
            finish();
            return;
        } else if (v.getId() == R.id.picker_image_preview_orignal_image) {
            // Turning original off leaves the selection alone. Turning it on also selects the
            // current photo if there is room.
            if (this.original) {
                this.original = false;
            } else {
                this.original = true;
                if ((this.selectedPhotos != null ? this.selectedPhotos.size() : 0) < this.sizeLimit) {
                    MediaItem photo = this.photos.get(this.currentIndex);
                    if (!photo.checked) {
                        photo.checked = true;
                        this.selectedPhotos.add(photo);
                        updateSendButton();
                        updateSelectIcon(true);
                    }
                }
            }
        } else {
            return;
        }
        // Reached only after the select and original branches; the send branch and unknown views
        // return earlier.
        updateOriginal(this.original);
    }

    @Override
    public void onBackPressed() {
        // Unlike send, this returns the full photo list together with the selection and the flag,
        // under result code 2 rather than RESULT_OK.
        Intent data = PickerContract.buildResult(this.photos, this.selectedPhotos);
        data.putExtra("is_original", this.original);
        setResult(2, data);
        finish();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the title and select icon change here; the bitmap is not loaded.
        updateTitle(position);
        updatePage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
