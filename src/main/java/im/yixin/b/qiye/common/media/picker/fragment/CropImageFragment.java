/*
 * Lets the user crop a picked image with CropImageView and returns the result to the calling
 * activity. Options come from the serialized PickerOption argument. In onViewCreated the output
 * size caps are set, and a posted runnable decodes the image, applies EXIF rotation and hands it
 * to the crop view. Pressing OK either saves the crop to params.title (SINGLE) or sends the
 * cropped bytes in the result intent (MULTIPLE). The crop view is released in onDestroyView.
 */
package im.yixin.b.qiye.common.media.picker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.media.picker.model.PickerOption;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.imageview.CropImageView;
import im.yixin.b.qiye.common.image.BitmapDecoder;
import im.yixin.b.qiye.common.image.ImageUtil;
import im.yixin.qiye.R;

public class CropImageFragment extends TFragment implements View.OnClickListener {

    CropImageView cropView;
    PickerOption  params;

    public CropImageFragment() {
    }

    public static CropImageFragment newInstance(PickerOption params) {
        CropImageFragment fragment = new CropImageFragment();
        Bundle            args     = new Bundle();
        args.putSerializable("ARG_PARAM", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // No null check follows, so onViewCreated needs the fragment to have been built
            // through newInstance.
            params = (PickerOption) getArguments().getSerializable("ARG_PARAM");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.cropView = (CropImageView) findView(R.id.cropable_image_view);
        findView(R.id.cancel_btn).setOnClickListener(this);
        findView(R.id.ok_btn).setOnClickListener(this);
        // 设置裁剪输出的宽高上限
        cropView.maxOutputWidth = params.maxCount;
        // maxCount becomes the width cap and minCount the height cap of the cropped output.
        cropView.maxOutputHeight = params.minCount;
        postRunnable(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapDecoder.decode(params.path, true);
                // Rotation runs before setBitmap, so the crop frame works on the upright image.
                bitmap = ImageUtil.rotateByExif(params.path, bitmap);

                cropView.setBitmap(bitmap);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing here pairs with the setBitmap call in onViewCreated.
        cropView.release();
    }

    @Override
    public void onReceiveRemote(Remote r) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                getActivity().finish();
                break;
            case R.id.ok_btn:
                // A select mode other than SINGLE or MULTIPLE does nothing, and the activity stays
                // open.
                switch (params.selectMode) {
                    case PickerOption.SelectMode.SINGLE:
                        // On a failed save no result is set, but the activity still finishes, so
                        // the caller gets the default result.
                        if (cropView.saveCroppedImage(this.params.title)) {
                            Intent it = new Intent();
                            it.putExtra("EXTRA_CROP_COMPLETE", true);
                            getActivity().setResult(Activity.RESULT_OK, it);
                        }
                        getActivity().finish();
                        break;
                    case PickerOption.SelectMode.MULTIPLE:
                        // Null bytes leave the result unset; otherwise the caller reads the image
                        // from the "data" extra.
                        byte[] bytes = cropView.getCroppedImageData();

                        if (bytes != null) {
                            Intent data = new Intent();
                            data.putExtra("data", bytes);
                            data.putExtra("EXTRA_CROP_COMPLETE", true);
                            getActivity().setResult(Activity.RESULT_OK, data);
                        }
                        getActivity().finish();
                        break;
                }
                break;
        }
    }
}
