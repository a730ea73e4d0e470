/*
 * Fills one member cell of the team call grid. The constructor finds the surface, name and volume
 * views in the cell layout once, and each onBind writes the bound item's name and volume into
 * them. Binding never touches the public renderer.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import im.yixin.b.qiye.common.ui.views.recyclerview.holder.BaseViewHolder;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.module.audiovideo.teamavchat.model.TeamAVChatItem;
import im.yixin.qiye.R;

/**
 * A member's cell in the team call grid: the surface the member's video is drawn on, the member's
 * name and volume.
 */
public class MemberViewHolder extends BaseViewHolder {
    public AVChatSurfaceViewRenderer renderer;
    private TextView nickNameView;
    private ProgressBar volumeBar;

    public MemberViewHolder(View itemView) {
        super(itemView);
        renderer = (AVChatSurfaceViewRenderer) itemView.findViewById(R.id.surface);
        nickNameView = (TextView) itemView.findViewById(R.id.nick_name_text);
        volumeBar = (ProgressBar) itemView.findViewById(R.id.avchat_volume);
    }

    @Override
    public void onBind(Object item, int position) {
        TeamAVChatItem member = (TeamAVChatItem) item;
        // The name comes from the UserInfoProvider given to AudioVideoManager, looked up by the
        // member's account, so setUserInfoProvider must have run before the grid binds.
        nickNameView.setText(AudioVideoManager.getNameCache().getDisplayName(member.account));
        updateVolume(member.volume);
    }

    /**
     * Public, so the volume can be refreshed without binding the name again.
     */
    public void updateVolume(int volume) {
        volumeBar.setProgress(volume);
    }
}
