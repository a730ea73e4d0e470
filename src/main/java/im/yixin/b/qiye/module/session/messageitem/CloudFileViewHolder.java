/*
 * Shows a cloud-disk file shared in chat, with icon, name and size taken from the attachment's
 * TeamFileMeta. A click first asks AppStatusChecker whether the cloud-disk app entry is available.
 * If it is not, a dialog is shown depending on the status. If it is, and the network is up,
 * GetFileTask fetches the current file metadata under a progress dialog. On success, the newer
 * metadata is stored locally and a viewer activity is picked by file name. Both task callbacks
 * dismiss the progress dialog.
 */
package im.yixin.b.qiye.module.session.messageitem;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileViewerActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamImageFileViewerActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamOfficeFileViewerActivity;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetFileTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetFileReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetFileTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.b.qiye.module.file.FileIconHelper;
import im.yixin.b.qiye.module.session.attachment.TeamFileInfoMessage;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AppStatusChecker;
import im.yixin.qiye.R;

/**
 * 云文件消息viewholder
 */

public class CloudFileViewHolder  extends BaseMessageItem {

    private ImageView fileIconView;
    private TextView fileNameView;
    private TextView fileSizeView;

    /**
     * Kept from the last bind; fileMeta is read from it and later used by the click handler.
     */
    private TeamFileInfoMessage attachment;

    //文件对象
    TeamFileMeta fileMeta;

    @Override
    protected final int getBodyLayoutRes() {
        return R.layout.nim_message_item_cloud_file;
    }

    @Override
    protected final void bindViews() {
        fileIconView = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
        fileNameView = (TextView) view.findViewById(R.id.message_item_file_name_label);
        fileSizeView = (TextView) view.findViewById(R.id.file_size_text);
    }

    @Override
    protected final void bindContent() {
        // The cast requires this holder to be used only for messages whose attachment is a
        // TeamFileInfoMessage.
        attachment = (TeamFileInfoMessage) message.getAttachment();
        fileMeta = attachment.getFileMeta();

        // With no meta, the icon, name and size views are not touched in this bind.
        if (fileMeta != null) {
            String fileName = fileMeta.getName();
            int icon = FileIconHelper.getIconRes(fileName);
            fileIconView.setImageResource(icon);
            fileNameView.setText(fileName);
            fileSizeView.setText(FileUtil.formatFileSizePrecise(fileMeta.getSize()));
        }
    }

    @Override
    protected final int getRightBackgroundRes() {
        return R.drawable.file_transport_right;
    }

    @Override
    protected final void onContentClick() {
        // Without metadata, there is nothing to request, so the click is ignored.
        if (fileMeta == null) {
            return;
        }

        appStatusChecker = new AppStatusChecker();
        appStatusChecker.checkAppExist(new AppStatusChecker.AppStatusCallback() {
            @Override
            public AppAideHelper.AppStatus appStatus() {
                // Availability is looked up from this fixed in-app action URL; the result chooses
                // between onAppExist and onAppNotExist.
                return AppAideHelper.getAppStatusByUrl("yixinwork://local_actions/clouddisk");
            }

            @Override
            public void onAppExist() {
                //检查网络
                if (!NetworkUtils2.isNetworkAvailable(UserSession.getContext())) {
                    // The network check happens before any dialog or request, so offline clicks
                    // only show a toast.
                    ToastUtil.showToast(UserSession.getContext(), R.string.net_broken);
                    return;
                }

                // 检查activity
                ensureActivity();

                //获取文件信息
                final TeamFileMeta requestedMeta = fileMeta;
                // The request is built from the meta captured at click time; requestedMeta keeps
                // that same object for onSucceed, which falls back to it on a null response.
                GetFileReqInfo reqInfo = new GetFileReqInfo();
                reqInfo.setFileId(fileMeta.getFileId());
                reqInfo.setGroupId(fileMeta.getGroupId());
                reqInfo.setVersion(-1);
                GetFileTrans trans = new GetFileTrans(reqInfo);

                GetFileTask task = new GetFileTask(trans, true) {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // The dialog is cancelable, as the true argument shows; it is closed in
                        // both onFailed and onSucceed.
                        ProgressDialogs.show(activity, activity.getString(R.string.is_loading), true);
                    }

                    @Override
                    protected void onFailed(int httpStatus) {
                        ProgressDialogs.dismiss();
                        L.e(activity, activity.getString(R.string.get_file_failed));

                        // Network-type failures stop after the log line. For other failures, only
                        // a ServerException with error code 20101 produces the
                        // file_deleted_cannot_open toast; everything else is silent.
                        if (!CloudDiskUtils.isNetworkError(httpStatus)) {
                            Exception e = getException();
                            if (e != null && e instanceof ServerException && ((ServerException) e).getError() == 20101) {
                                ToastUtil.showToast(UserSession.getContext(), R.string.file_deleted_cannot_open);
                            }
                        }
                    }

                    @Override
                    protected void onSucceed(FileMetaResInfo resInfo) {
                        ProgressDialogs.dismiss();
                        TeamFileMeta fileMeta = requestedMeta;
                        if (resInfo != null) {
                            // A fresh response replaces the meta used for this click and is written to the
                            // local database. On a null response, the meta from the message is
                            // used as is.
                            fileMeta = TeamFileMeta.fromResInfo(resInfo);
                            AppDatabaseHelper.getInstance().getCDiskDataSource().insertOrUpdateTeamFileMeta(fileMeta);
                        }
                        L.d(activity, activity.getString(R.string.get_file_succeed));

                        // Directories open nothing. For files, the viewer is chosen by name: image
                        // first, then office document, else the generic viewer.
                        if (!fileMeta.isDir()) {
                            String fileName = fileMeta.getName();
                            Intent intent;
                            if (TeamFileUtil.isImage(fileName)) {
                                intent = new Intent(activity, TeamImageFileViewerActivity.class);
                            } else if (TeamFileUtil.isOfficeFile(fileName)) {
                                intent = new Intent(activity, TeamOfficeFileViewerActivity.class);
                            } else {
                                intent = new Intent(activity, TeamFileViewerActivity.class);
                            }

                            // The extra carries the fresh meta when the server answered, or the
                            // click-time meta otherwise.
                            intent.putExtra("file_meta", fileMeta);
                            activity.startActivity(intent);
                        }
                    }
                };
                task.execute();
            }

            @Override
            public void onAppNotExist(AppAideHelper.AppStatus status) {
                // Only the none and invisible statuses show a dialog; any other status leaves the
                // click without visible effect.
                if (status == AppAideHelper.AppStatus.none) {
                    MessageDialogs.showMessageDialog(context, null, "应用已下架，无法查看", "确定", true, null);
                } else if (status == AppAideHelper.AppStatus.invisible) {
                    MessageDialogs.showMessageDialog(context, null, context.getString(R.string.open_in_pc), "确定", true, null);
                }
            }
        }, context, position);
    }
}
