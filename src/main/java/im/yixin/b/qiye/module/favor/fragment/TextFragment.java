/*
 * Shows a favorited text message with emoticons drawn inline and links that can be tapped. The
 * text goes from the TextAttach through MoonUtil, which turns face expressions into bottom-aligned
 * image spans, and then through LinkSpans, which adds link spans. A PhoneLinkMovement opens tapped
 * links in the in-app web view. A long press offers a one-entry menu that copies the displayed
 * text.
 */
package im.yixin.b.qiye.module.favor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.favor.model.TextAttach;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.ClipboardHelper;
import im.yixin.qiye.module.session.helper.PhoneLinkMovement;
import im.yixin.b.qiye.common.util.LinkSpans;

import java.util.ArrayList;
import java.util.List;

public class TextFragment extends TFragment {

    private TextView tvContent;

    public static TextFragment newInstance(FavorModel favorModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FavorConstants.EXTRA_FAVOR, favorModel);
        TextFragment textFragment = new TextFragment();
        textFragment.setArguments(bundle);
        return textFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_favor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvContent = findView(R.id.content);
        // Copies tvContent.getText() as displayed, with its spans. Clipboard exceptions are
        // swallowed, and returning true consumes the long press.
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
        TextAttach textAttach = FavorHelper.getAttach(
                (FavorModel) getArguments().getSerializable(FavorConstants.EXTRA_FAVOR));
        SpannableString spannableString = MoonUtil.identifyFaceExpression(tvContent.getContext(), tvContent, textAttach.getMsg(), ImageSpan.ALIGN_BOTTOM);
        // Links are added to the string that already holds the emoticon spans, so both kinds of
        // span end up in the text set below.
        spannableString = LinkSpans.linkifyLinks(tvContent.getContext(), spannableString);
        tvContent.setText(spannableString);
        // Link spans only receive taps once a movement method is installed; this one sends each
        // tapped link to WebViewActivity.
        tvContent.setLinksClickable(true);
        tvContent.setMovementMethod(new PhoneLinkMovement() {
            @Override
            public void onLinkClick(String link) {
                //打开被点击的超链接
                WebViewActivity.start(getActivity(), link);
            }

            @Override
            public void onPhoneNumberClick(String phoneNum) {

            }
        });
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }
}
