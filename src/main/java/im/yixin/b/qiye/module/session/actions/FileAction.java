/*
 * Opens a single-file picker from the plus menu. onClick proceeds at once below Android M, or when
 * PermissionUtils reports the read permission is not missing; otherwise nothing happens here.
 * Launching first clears the persisted new-feature mark and hides the indicator, then starts
 * FilesPickerActivity for result code 11.
 */
package im.yixin.b.qiye.module.session.actions;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.clouddisk.activity.FilesPickerActivity;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

/**
 * Plus菜单项：[文件]
 */
public final class FileAction extends InputAction {

    public FileAction() {
        super(R.drawable.file_default, R.string.add_file);
        // Plus菜单项新功能提示设置
        setChecked(FNPreferences.FILE_SEND_NEW.getBoolean(true));
    }

    @Override
    public final void onClick() {
        // 判断是否有文件读取权限, 有权限就直接操作, 没有就申请权限
        if (!VersionUtil.isAtLeast(Build.VERSION_CODES.M) ||
                !PermissionUtils.checkPermission(session.activity, Manifest.permission.READ_EXTERNAL_STORAGE, 0)) {
            hideIndicator();
            launchFilePicker();
        }
    }

    public final void launchFilePicker(){
        Intent it = new Intent();
        it.setClass(session.activity, FilesPickerActivity.class);
        // Limits the picker to one file.
        it.putExtra("fileMax", 1);
        // Other session types start the picker without the team extra.
        if(SessionTypeEnum.Team == session.sessionType || SessionTypeEnum.P2P == session.sessionType){
            it.putExtra("team", TeamCache.getInstance().getTeam(session.sessionId));
        }
        session.activity.startActivityForResult(it, 11);
    }

    public final void hideIndicator() {
        // Plus菜单项新功能提示设置
        FNPreferences.FILE_SEND_NEW.put(false);
        setChecked(false);
        // anchorView must already be set to this item's view. refreshActions redraws the panel
        // with checked now false.
        View indicator = anchorView.findViewById(R.id.action_indicator);
        indicator.setVisibility(View.GONE);
        ((BaseMessageActivity) session.activity).fragment.getMessageLayout().refreshActions();
    }
}
