/*
 * Binds one member of a multi-party audio/video call into a grid cell: display name, cropped
 * avatar, a waiting, in-call or ended state, and a volume bar. The base binder's bind first calls
 * bindViews, which looks up the cell's views into fields, and then bindData, which reads the
 * member and sets those views. setVolume reuses the bar found by bindViews, so it only works after
 * a first bind has run.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.common.ui.views.recyclerview.holder.RecyclerViewHolder;
import im.yixin.b.qiye.module.audiovideo.teamavchat.model.AvChatMember;
import im.yixin.qiye.R;

/**
 * 多人 视频通话界面
 */
public class AvChatMemberHolder extends BaseAvChatHolder {
    private ImageView avatarView;
    private ImageView loadingView;   // 未开启视频时的背景
    private TextView nickNameView;  //昵称
    private TextView stateView;
    private ProgressBar volumeBar;   //音量
    /**
     * Public so callers can reach the video renderer directly; it is only assigned in bindViews.
     */
    public AVChatSurfaceViewRenderer surfaceView; //视频绘制

    /**
     * Computed once, when the class is first loaded, so AudioVideoManager.getContext() must
     * already return a context at that point; a value of 0 or less turns off thumbnail cropping
     * below.
     */
    private static final int avatarMaxSize = (int) AudioVideoManager.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    public AvChatMemberHolder() {
    }

    @Override
    protected final void bindViews(RecyclerViewHolder holder) {
        avatarView = (ImageView)holder.getView(R.id.avatar_image);
        loadingView= (ImageView)holder.getView(R.id.loading_image);
        surfaceView = (AVChatSurfaceViewRenderer)holder.getView(R.id.surface);
        nickNameView= (TextView)holder.getView(R.id.nick_name_text);
        stateView = (TextView)holder.getView(R.id.avchat_state_text);
        volumeBar = (ProgressBar)holder.getView(R.id.avchat_volume);
    }

    @Override
    protected final void bindData(AvChatMember member) {
        // The name comes from the shared name cache keyed by userId, not from the member object.
        nickNameView.setText(AudioVideoManager.getNameCache().getDisplayName(member.userId));

        UserInfo userInfo = AudioVideoManager.getUserCache().getUserInfo(member.userId);
        // Missing user info leaves headUrl null, and the empty-URI option below then shows the
        // default avatar.
        String headUrl = userInfo != null?userInfo.getAvatar():null;

        // Asks for a square crop of avatarMaxSize on both sides instead of the full image; for
        // example, a size of 120 requests a 120×120 crop.
        if (!TextUtils.isEmpty(headUrl) && avatarMaxSize>0) {
            headUrl = NosThumbImageUtil.makeImageThumbUrl(headUrl, NosThumbParam.ThumbType.Crop,
                    avatarMaxSize,
                    avatarMaxSize);
        }
        // The same default avatar covers loading, an empty URI and a failed load, so the cell
        // always shows some picture.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.t_avchat_avatar_default)
                .showImageForEmptyUri(R.drawable.t_avchat_avatar_default)
                .showImageOnFail(R.drawable.t_avchat_avatar_default)
                .build();
        ImageHelper.display(headUrl,avatarView, options);

        // Status 0, waiting: the loading image covers the cell and the state text is hidden.
        // INVISIBLE keeps the surface's layout space.
        if(member.status == 0){
            ImageHelper.displayPlain("drawable://2131165943", loadingView);
            loadingView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.INVISIBLE);
            stateView.setVisibility(View.GONE);
        }else if(member.status == 1){
            loadingView.setVisibility(View.GONE);
            // In call: the video surface is shown only while the member has video on.
            surfaceView.setVisibility(member.videoOn?View.VISIBLE:View.INVISIBLE);
            stateView.setVisibility(View.GONE);
        }else if(member.status == 2 || member.status == 3){
            loadingView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);
            stateView.setVisibility(View.VISIBLE);
            stateView.setText(member.status == 3? R.string.avchat_has_hangup:R.string.avchat_no_pick_up );
        }
        // The volume is applied on every bind, whatever the status.
        setVolume(member.volume);
    }

    /**
     * 设置音量
     */
    public final void setVolume(int volume) {
        // The value goes straight from member.volume; ProgressBar clamps it to its 0..max range.
        volumeBar.setProgress(volume);
    }
}
