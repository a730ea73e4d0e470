/*
 * Builds a vertical layout in code with a title view and a content view. Once the activity exists,
 * it reads the FavorModel from its arguments, decodes it into an AppAideInfo through
 * FavorHelper.getAttach, and fills both views. Instances should come from newInstance so that the
 * arguments hold the model. onCreateView must run before onActivityCreated, because the latter
 * writes into the views the former creates.
 */
package im.yixin.b.qiye.module.favor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.b.qiye.common.util.TextViewUtil;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.ClipboardHelper;

/**
 * Shows a favorited third-party app message: its head title and its content. An empty part is
 * hidden; a long press on a shown part offers to copy it.
 */
public class ThirdFragment extends TFragment {

    private TextView tvTitle;
    private TextView tvContent;

    /**
     * Stores the model under FavorConstants.EXTRA_FAVOR, the key onActivityCreated reads back; a
     * fragment created any other way has no arguments for it to read.
     */
    public static ThirdFragment newInstance(FavorModel favorModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FavorConstants.EXTRA_FAVOR, favorModel);
        ThirdFragment fragment = new ThirdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the current screen: at density 2 this gives 32 px of
        // padding on every side, and the content gets half of it, 16 px, above it.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);
        tvTitle = new TextView(inflater.getContext());
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        root.addView(tvTitle);
        tvContent = new TextView(inflater.getContext());
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvContent.setPadding(0, pad / 2, 0, 0);
        root.addView(tvContent);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects a favor whose type decodes to AppAideInfo; getAttach returns null for a null
        // favor or empty content.
        AppAideInfo info = FavorHelper.getAttach(
                (FavorModel) getArguments().getSerializable(FavorConstants.EXTRA_FAVOR));
        // A null attach leaves both parts as empty strings rather than null.
        String title = info == null ? "" : info.getHeadTitle();
        String content = info == null ? "" : info.getContent();
        TextViewUtil.setTextOrHide(tvTitle, title);
        TextViewUtil.setTextOrHide(tvContent, content);
        // The copy menu is attached to both views whatever text they ended up with.
        addCopyMenu(tvTitle);
        addCopyMenu(tvContent);
    }

    private void addCopyMenu(final TextView textView) {
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu has a single entry, so onButtonClick ignores index and item and always
                // copies.
                List<String> items = new ArrayList<>(1);
                items.add(getString(R.string.copy_has_blank));
                new MenuDialog(getActivity(), items, new MenuDialog.MenuItemClickListener() {
                    @Override
                    public void onButtonClick(int index, String item) {
                        // Copies the text the view shows at click time, read through the captured
                        // textView.
                        ClipboardHelper.copyToClipboard(getActivity(), textView.getText());
                    }
                }).show();
                // Returning true consumes the long press, so no further click handling follows it.
                return true;
            }
        });
    }
}
