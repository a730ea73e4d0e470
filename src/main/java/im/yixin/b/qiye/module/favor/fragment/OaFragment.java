/*
 * Renders a favorited AppAideInfo card with a head title, a subtitle, content text, an optional
 * image and a list of form lines. Each text part is hidden when empty; otherwise a long press
 * opens a one-entry menu that copies that part's text. The image is sized and loaded once, on its
 * first layout change, with the same fit-to-width rule as the image favor, and a tap opens it in
 * the preview. Form lines each become a single-line TextView. They are also joined with newlines
 * so the whole form can be copied at once.
 */
package im.yixin.b.qiye.module.favor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.ClipboardHelper;
import im.yixin.qiye.common.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class OaFragment extends TFragment {

    private TextView tvTitle, tvSubTitle, tvContent;
    private ImageView ivImage;
    private LinearLayout layFormContainer;

    public static OaFragment newInstance(FavorModel favorModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FavorConstants.EXTRA_FAVOR, favorModel);
        OaFragment oaFragment = new OaFragment();
        oaFragment.setArguments(bundle);
        return oaFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oa_favor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvTitle = findView(R.id.title);
        tvSubTitle = findView(R.id.subtitle);
        ivImage = (ImageView) findView(R.id.image);
        tvContent = findView(R.id.content);
        layFormContainer = findView(R.id.forms_container);
        // All sections below read from this one AppAideInfo taken out of the fragment arguments.
        final AppAideInfo aideInfo = FavorHelper.getAttach(
                (FavorModel) getArguments().getSerializable(FavorConstants.EXTRA_FAVOR));
        // An empty head title removes the view with GONE, so it takes no space in the layout.
        if (TextUtils.isEmpty(aideInfo.getHeadTitle())) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(aideInfo.getHeadTitle());
            // The menu has a single copy entry, so any index copies. Clipboard exceptions are
            // swallowed, and returning true consumes the long press.
            tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> strs = new ArrayList<>(1);
                    strs.add(getString(R.string.copy_has_blank));
                    new MenuDialog(getActivity(), strs, new MenuDialog.MenuItemClickListener() {
                        @Override
                        public void onButtonClick(int index, String item) {
                            try {
                                ClipboardHelper.copyToClipboard(getActivity(), tvTitle.getText());
                            } catch (Exception ignored) {
                            }
                        }
                    }).show();
                    return true;
                }
            });
        }
        // The subtitle follows the same hide-or-copy pattern, using getTitle().
        if (TextUtils.isEmpty(aideInfo.getTitle())) {
            tvSubTitle.setVisibility(View.GONE);
        } else {
            tvSubTitle.setText(aideInfo.getTitle());
            tvSubTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> strs = new ArrayList<>(1);
                    strs.add(getString(R.string.copy_has_blank));
                    new MenuDialog(getActivity(), strs, new MenuDialog.MenuItemClickListener() {
                        @Override
                        public void onButtonClick(int index, String item) {
                            try {
                                ClipboardHelper.copyToClipboard(getActivity(), tvSubTitle.getText());
                            } catch (Exception ignored) {
                            }
                        }
                    }).show();
                    return true;
                }
            });
        }
        // The content text follows the same hide-or-copy pattern.
        if (TextUtils.isEmpty(aideInfo.getContent())) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(aideInfo.getContent());
            tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> strs = new ArrayList<>(1);
                    strs.add(getString(R.string.copy_has_blank));
                    new MenuDialog(getActivity(), strs, new MenuDialog.MenuItemClickListener() {
                        @Override
                        public void onButtonClick(int index, String item) {
                            try {
                                ClipboardHelper.copyToClipboard(getActivity(), tvContent.getText());
                            } catch (Exception ignored) {
                            }
                        }
                    }).show();
                    return true;
                }
            });
        }
        if (TextUtils.isEmpty(aideInfo.getImg())) {
            ivImage.setVisibility(View.GONE);
        } else {
            // Sizing and loading wait for the image view's first layout change. The listener then
            // removes itself, so initImage runs only once.
            ivImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    initImage(aideInfo);
                    ivImage.removeOnLayoutChangeListener(this);
                }
            });
        }
        final List<String> forms = aideInfo.getForm();
        // A null or empty form list leaves the container empty and without a long-press handler.
        if (forms != null && !forms.isEmpty()) {
            // One LayoutParams object with a 4dp top margin is shared by every added row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, ScreenUtil.dpToPx(4.0F), 0, 0);
            final StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < forms.size(); i++) {
                TextView textView = new TextView(getActivity());
                // Each row is gray, 14sp and single-line, ellipsized at the end, so long entries
                // are cut off on screen.
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setSingleLine();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setText(forms.get(i));
                // Newlines go only between entries: ["A", "B", "C"] becomes "A\nB\nC".
                if (i != 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(forms.get(i));
                layFormContainer.addView(textView, params);
            }
            // A long press copies the joined builder text rather than the row views, so entries
            // cut off by ellipsizing are copied in full.
            layFormContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> strs = new ArrayList<>(1);
                    strs.add(getString(R.string.copy_has_blank));
                    new MenuDialog(getActivity(), strs, new MenuDialog.MenuItemClickListener() {
                        @Override
                        public void onButtonClick(int index, String item) {
                            try {
                                ClipboardHelper.copyToClipboard(getActivity(), stringBuilder);
                            } catch (Exception ignored) {
                            }
                        }
                    }).show();
                    return true;
                }
            });
        }

    }

    /**
     * Uses the same fit-to-width rule as the image favor, based on the w and h reported by
     * AppAideInfo. Unlike there, the options set no loading or failure placeholders.
     */
    private void initImage(final AppAideInfo aideInfo) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).cacheInMemory(true).build();
        boolean loadOriginal = false;
        int screenW = ScreenUtil.screenWidth;
        int maxWidth = screenW - (ScreenUtil.dpToPx(18.0F) << 1);

        // An image whose reported width already fits is left as is; for example, 600x400 with
        // maxWidth 972 stays 600x400.
        int width = Math.min(maxWidth, aideInfo.getW());
        int height = aideInfo.getH();

        if (aideInfo.getW() > maxWidth) {
            height = aideInfo.getH() * maxWidth / aideInfo.getW();
        }

        // A zero width or height keeps the layout's size and passes loadOriginal = true to
        // ImageHelper.display.
        loadOriginal = width == 0 || height == 0;

        if (!loadOriginal) {
            ViewGroup.LayoutParams params = ivImage.getLayoutParams();
            params.width = width;
            params.height = height;
            ivImage.setLayoutParams(params);
        }
        ImageHelper.display(aideInfo.getImg(), ivImage, loadOriginal, options, null);

        // A tap opens the URL previewer with this single image at index 0.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> urls = new ArrayList<>(1);
                urls.add(aideInfo.getImg());
                PreviewUrlOrFileActivity.startAt(getActivity(), urls, 0);
            }
        });
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
