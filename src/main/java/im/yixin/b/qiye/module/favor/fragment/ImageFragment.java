/*
 * Shows a favorited image scaled to fit the screen width minus side margins, and opens a full
 * preview on tap. onActivityCreated only finds the ImageView and schedules initImage 200 ms later
 * on that view. initImage reads the ImageAttachment from the arguments, computes the view size,
 * loads a GIF or a static image through ImageHelper, and installs the click handler.
 */
package im.yixin.b.qiye.module.favor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.common.media.picker.activity.PreviewGifActivity;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.qiye.common.util.ScreenUtil;

import java.util.ArrayList;

public class ImageFragment extends TFragment {

    private ImageView ivImage;

    public static ImageFragment newInstance(FavorModel favorModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FavorConstants.EXTRA_FAVOR, favorModel);
        ImageFragment imageFragment = new ImageFragment();
        imageFragment.setArguments(bundle);
        return imageFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_favor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ivImage = findView(R.id.image);
        // initImage runs 200 ms later from the view's message queue rather than inline, so the
        // size and image are applied after this callback returns.
        ivImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                initImage();
            }
        }, 200);
    }

    private void initImage() {
        final ImageAttachment attach = FavorHelper.getAttach(
                (FavorModel) getArguments().getSerializable(FavorConstants.EXTRA_FAVOR));

        boolean loadOriginal = false;
        int screenW = ScreenUtil.screenWidth;
        // The maximum width is the screen width minus twice 18dp (<< 1 doubles it). On a 1080 px
        // screen where 18dp is 54 px, that gives 1080 - 108 = 972.
        int maxWidth = screenW - (ScreenUtil.dpToPx(18.0F) << 1);

        // Images wider than maxWidth are shrunk with the aspect ratio kept; narrower ones keep
        // their size. For 2000x1000 and maxWidth 972: width 972, height 1000 * 972 / 2000 = 486
        // (integer division truncates).
        int width = Math.min(maxWidth, attach.getWidth());
        int height = attach.getHeight();

        if (attach.getWidth() > maxWidth) {
            height = attach.getHeight() * maxWidth / attach.getWidth();
        }

        // A zero width or height means the size is unknown. The layout's own size is then kept,
        // and loadOriginal = true is passed to ImageHelper.display.
        loadOriginal = width == 0 || height == 0;

        if (!loadOriginal) {
            ViewGroup.LayoutParams params = ivImage.getLayoutParams();
            params.width = width;
            params.height = height;
            ivImage.setLayoutParams(params);
        }
        // Picks GIF or static handling from the file extension; the click handler below makes the
        // same choice.
        if (FileUtil.isGifFile(attach.getExtension())) {
            ImageHelper.displayGif(attach.getUrl(), ivImage, R.drawable.pic_load_default, R.color.color_e5e5e5);
        } else {
            // The loading placeholder is a plain color and failures show the default picture.
            // Images are cached in memory and on disk, and IN_SAMPLE_INT decodes with integer
            // subsampling.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageOnLoading(R.color.color_e5e5e5)
                    .showImageOnFail(R.drawable.pic_load_default)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageHelper.display(attach.getUrl(), ivImage, loadOriginal, options, null);
        }

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GIFs open the GIF previewer with the URL and original dimensions; other images
                // open the URL previewer with a one-item list starting at index 0.
                if (FileUtil.isGifFile(attach.getExtension())) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.uri = attach.getUrl();
                    mediaItem.width = attach.getWidth();
                    mediaItem.height = attach.getHeight();
                    PreviewGifActivity.start(getActivity(), mediaItem);
                } else {
                    ArrayList<String> urls = new ArrayList<>(1);
                    urls.add(attach.getUrl());
                    PreviewUrlOrFileActivity.startAt(getActivity(), urls, 0);
                }
            }
        });
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
