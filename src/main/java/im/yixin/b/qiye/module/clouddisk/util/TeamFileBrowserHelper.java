/*
 * Turns cloud-disk team-file actions requested by the UI into dialogs, network tasks and
 * task-manager calls. A caller fills an OperationParam with the action type, the file acted on, an
 * optional target folder, a list for bulk actions and an optional callback, then passes it to
 * performOperation, which dispatches on the type. Creating a folder and renaming prompt for a
 * name, send a create or update request, store the server's returned metadata in the local
 * cloud-disk database and report through the callback, leaving any failure exception in
 * param.error. Upload, move and delete hand their lists to singleton task managers, and deletes
 * ask for confirmation first.
 */
package im.yixin.b.qiye.module.clouddisk.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.MoveTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.UploadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.dialog.EasyClearableEditDialog;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.CreateFileMetaTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.UpdateFileMetaTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.UpdateFileMetaReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateFileMetaTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.UpdateFileMetaTrans;
import im.yixin.qiye.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the activity, so one helper can serve many operations in turn; each
 * dialog and request keeps what it needs in its own closures.
 */
public class TeamFileBrowserHelper {
    private static final long MAX_FILE_SIZE_FOR_MOBILE = 200 * 1024 * 1024; // 200M
    /**
     * Activity used for every dialog, string lookup, toast and the input-method service lookup.
     */
    TActionBarActivity mContext;

    public TeamFileBrowserHelper(TActionBarActivity activity) {
        this.mContext = activity;
    }

    /**
     * Each case reads different fields of the param: UPLOAD_FILES, MOVE_FILES and DELETE_FILES use
     * opList; CREATE_FOLDER, RENAME and DELETE use oper; MOVE uses oper; both move cases also need
     * targeter for the destination folder id. Switching on a null opType throws
     * NullPointerException.
     */
    public void performOperation(OperationParam param) {
        switch (param.opType) {
            case UPLOAD_FILES: {
                uploadFiles(param);
                break;
            }
            case CREATE_FOLDER: {
                // A null default name makes the dialog prefill the localized "create folder"
                // label.
                createFolder(param, null);
                break;
            }
            case MOVE_FILES: {
                moveFiles(param);
                break;
            }
            case DELETE_FILES: {
                deleteFiles(param);
                break;
            }
            case RENAME: {
                renameFile(param);
                break;
            }
            case DOWNLOAD: {
                downloadFile(param);
                break;
            }
            case DELETE: {
                deleteFile(param);
                break;
            }
            case MOVE: {
                moveFile(param);
                break;
            }
        }
    }


    /**
     * 上传
     */

    private void uploadFiles(OperationParam param) {
        // The parameter is used raw here, so the list goes to the upload manager unchecked; an
        // exception is only logged, with no toast and no callback.
        List selectedFiles = param.opList;
        try {
            UploadTeamFileTaskManager.getInstance().upload(selectedFiles);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(this, e.toString());
        }
    }

    /**
     * 新建文件夹
     */

    private void createFolder(final OperationParam param, String defaultName) {
        // Not cancelable, so the dialog closes only through its two buttons.
        final EasyClearableEditDialog dialog = new EasyClearableEditDialog(mContext);
        dialog.setCancelable(false);
        dialog.setTitle(mContext.getString(R.string.create_folder));
        dialog.setEditTextSingleLine();
        // On a retry after a duplicate-name failure, defaultName is the name the server reported,
        // so the user sees it again instead of the generic label.
        dialog.setEditText(TextUtils.isEmpty(defaultName) ? mContext.getString(R.string.create_folder) : defaultName);
        dialog.addPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so "  " counts as empty; an empty or illegal name leaves
                // the dialog open with a toast.
                String text = dialog.getEditMessage().trim();
                if (TextUtils.isEmpty(text) || StringUtils.containsIllegalChar(text)) {
                    ToastUtil.showToast(mContext, R.string.invalid_file_name);
                    return;
                }
                // The keyboard is hidden while the dialog is still attached, because hideSoftInput
                // reads the edit view's window token.
                hideSoftInput(dialog.getEditView());
                dialog.dismiss();
                ProgressDialogs.show(mContext, mContext.getString(R.string.folder_creating), true);
                // param.oper acts as a template: its parent id, group id and directory flag fill
                // the request, and its name is overwritten with the input, so the caller's object
                // is changed.
                TeamFileMeta teamFileMeta = param.oper;
                teamFileMeta.setName(text);
                CreateFileMetaReqInfo reqInfo = new CreateFileMetaReqInfo();
                reqInfo.setParentId(teamFileMeta.getParentId());
                reqInfo.setGroupId(teamFileMeta.getGroupId());
                reqInfo.setDir(teamFileMeta.isDir());
                reqInfo.setName(text);
                final CreateFileMetaTrans createFileMetaTrans = new CreateFileMetaTrans(reqInfo);
                new CreateFileMetaTask(createFileMetaTrans, true) {
                    @Override
                    protected void onSucceed(FileMetaResInfo result) {
                        ProgressDialogs.dismiss();

                        // The server result, not the local template, is what gets stored; if the
                        // database write fails the user sees a failure toast but the callback is
                        // not called.
                        TeamFileMeta newTeamFileMeta = TeamFileMeta.fromResInfo(result);
                        boolean succeeded = AppDatabaseHelper.getInstance().getCDiskDataSource().insertOrUpdateTeamFileMeta(newTeamFileMeta);
                        if (succeeded) {
                            ToastUtil.showToast(mContext, R.string.create_folder_succeed);
                            if (param.callback != null) {
                                param.callback.onOperationDone(true, param);
                            }
                        } else {
                            ToastUtil.showToast(mContext, R.string.create_folder_failed);
                        }
                    }

                    @Override
                    protected void onFailed(int failCode) {
                        ProgressDialogs.dismiss();
                        // The exception is stored before the callback runs so the callback can
                        // inspect param.error.
                        param.error = getException();

                        if (param.callback != null) {
                            param.callback.onOperationDone(false, param);
                        }

                        if (param.error != null && param.error instanceof ServerException) {
                            ServerException serverException = (ServerException) param.error;
                            // 20108: name already exists
                            if (serverException.getError()
                                    == CloudDiskConstants.HTTP_RES_CODE.ERROR_DUPLICATE_FILE_NAME) {
                                // An empty reported name becomes null, so the retry falls back to
                                // the default label.
                                final String oldInputName = TextUtils.isEmpty(serverException.getName()) ? null : serverException.getName();
                                // Pressing OK reopens the whole create flow with the same param;
                                // the return skips the generic failure toast below.
                                MessageDialogs.showMessageDialog(mContext, null,
                                        mContext.getString(R.string.op_failed_dir_duplicate_name),
                                        mContext.getString(R.string.ok), false, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                createFolder(param, oldInputName);
                                            }
                                        });
                                return;
                            }
                        }

                        // Reached for every failure other than a duplicate name, including a null
                        // or non-server exception.
                        ToastUtil.showToast(mContext, R.string.create_folder_failed);
                    }
                }.execute();

            }
        });
        dialog.addNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(dialog.getEditView());
                dialog.dismiss();
            }
        });
        dialog.show();
        // Forces the keyboard open right after the dialog shows so the name field can be typed
        // into at once.
        showSoftInput(dialog.getEditView());
    }

    /**
     * 重命名
     */

    private void renameFile(final OperationParam param) {
        final CDiskDataSource dataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();
        final TeamFileMeta teamFileMeta = param.oper;
        // Example: for "report.pdf" with a suffix of "pdf", index is 6 and the edit box is
        // prefilled with "report".
        String fileName = TeamFileUtil.getValidFileName(teamFileMeta.getName());
        final String suffix = TeamFileUtil.getOriginalSuffix(fileName);
        int index = fileName.lastIndexOf(".");

        final EasyClearableEditDialog dialog = new EasyClearableEditDialog(mContext);
        dialog.setCancelable(false);
        dialog.setTitle(mContext.getString(R.string.rename_file));
        dialog.setEditTextSingleLine();

        // Directories edit their full stored name; files edit only the base name, so the suffix
        // cannot be changed through the dialog.
        if (teamFileMeta.isDir()) {
            dialog.setEditText(teamFileMeta.getName());
        } else {
            if (!TextUtils.isEmpty(suffix)) {
                dialog.setEditText(fileName.substring(0, index));
            } else {
                dialog.setEditText(fileName);
            }
        }

        dialog.addPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputName = dialog.getEditMessage();
                if (!teamFileMeta.isDir()) {
                    // Example: editing to "summary" with suffix "pdf" gives "summary.pdf"; a file
                    // without a suffix gets no dot added.
                    inputName = inputName + (TextUtils.isEmpty(suffix) ? "" : ".") + suffix;
                }
                // This check runs after the suffix is appended, so the edit itself is also checked
                // for being empty, since an empty edit becomes ".pdf" for a file with a suffix.
                if (TextUtils.isEmpty(inputName) || TextUtils.isEmpty(dialog.getEditMessage()) || StringUtils.containsIllegalChar(inputName)) {
                    ToastUtil.showToast(mContext, R.string.invalid_file_name);
                    return;
                }
                // Comparison is against the stored name, so resubmitting the same name closes
                // nothing and sends no request.
                if (TextUtils.equals(inputName, teamFileMeta.getName())) {
                    ToastUtil.showToast(mContext, R.string.same_as_original_file_name);
                    return;
                }
                hideSoftInput(dialog.getEditView());
                dialog.dismiss();
                ProgressDialogs.show(mContext, mContext.getString(R.string.is_renaming), true);

                // A negative file id marks an entry known only locally: it is renamed by copying
                // the local file to the new path and upserting the meta, with no network request
                // and no success toast.
                if (teamFileMeta.getFileId() < 0L) {
                    boolean succeeded = false;
                    try {
                        String srcPath = teamFileMeta.getAbsolutePath();
                        String name = teamFileMeta.isDir() ? inputName : TeamFileUtil.getValidFileName(inputName);
                        // The name is set before copying so that getAbsolutePath returns the
                        // destination; if the copy throws, the meta keeps the new name but nothing
                        // is written and no callback runs.
                        teamFileMeta.setName(name);
                        TeamFileUtil.copyFile(srcPath, teamFileMeta.getAbsolutePath());
                        succeeded = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        L.e(this, e.toString());
                    }
                    ProgressDialogs.dismiss();
                    if (succeeded) {
                        boolean ok = dataSource.insertOrUpdateTeamFileMeta(teamFileMeta);
                        if (param.callback != null) {
                            param.callback.onOperationDone(ok, param);
                        }
                    }
                    return;
                }

                // The destination path is computed by setting the new name briefly and then
                // restoring the old one, so the meta keeps its old name until the server answers.
                String oldName = teamFileMeta.getName();
                final String srcPath = teamFileMeta.getAbsolutePath();
                teamFileMeta.setName(inputName);
                final String destPath = teamFileMeta.getAbsolutePath();
                teamFileMeta.setName(oldName);

                UpdateFileMetaReqInfo reqInfo = new UpdateFileMetaReqInfo();
                reqInfo.setGroupId(teamFileMeta.getGroupId());
                reqInfo.setFileId(teamFileMeta.getFileId());
                reqInfo.setParentId(teamFileMeta.getParentId());
                // Directories send the input unchanged, while file names pass through
                // getValidFileName, matching what the local branch stores.
                reqInfo.setName(teamFileMeta.isDir() ? inputName : TeamFileUtil.getValidFileName(inputName));
                // Sends overwrite false plus the transmit id and local version, so the server
                // judges the rename against the version this client holds.
                reqInfo.setOverwrite(false);
                reqInfo.setTransmitId(teamFileMeta.getTransmitId());
                reqInfo.setLocalVersion(teamFileMeta.getVersion());
                UpdateFileMetaTrans updateFileMetaTrans = new UpdateFileMetaTrans(reqInfo);
                new UpdateFileMetaTask(updateFileMetaTrans, true) {
                    @Override
                    protected void onSucceed(FileMetaResInfo result) {
                        ProgressDialogs.dismiss();
                        TeamFileMeta newTeamFileMeta = TeamFileMeta.fromResInfo(result);
                        try {
                            // A failed local copy is only logged; the server's metadata is still
                            // stored and the callback reports the database result.
                            TeamFileUtil.copyFile(srcPath, destPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            L.e(this, e.toString());
                        }
                        boolean succeeded = dataSource.insertOrUpdateTeamFileMeta(newTeamFileMeta);
                        if (param.callback != null) {
                            param.callback.onOperationDone(succeeded, param);
                        }
                        if (succeeded) {
                            ToastUtil.showToast(mContext, R.string.rename_succeed);
                        }
                    }

                    @Override
                    protected void onFailed(int failCode) {
                        ProgressDialogs.dismiss();
                        super.onFailed(failCode);

                        // As in createFolder, the exception is stored before the callback, and the
                        // toast is chosen afterwards from the server error code.
                        param.error = getException();
                        if (param.callback != null) {
                            param.callback.onOperationDone(false, param);
                        }

                        Exception e = getException();
                        if (e != null && e instanceof ServerException) {
                            int errCode = ((ServerException) e).getError();
                            // 20101: already deleted, 20108: name already exists
                            if (errCode == CloudDiskConstants.HTTP_RES_CODE.ERROR_FILE_ENTRY_NOT_EXIST) {
                                // Directory and file entries get separate messages for both the
                                // already-deleted and the duplicate-name cases.
                                int tipId = param.oper.isDir() ? R.string.dir_deleted_already : R.string.file_deleted_already;
                                ToastUtil.showToast(mContext, tipId);
                            } else if (errCode == CloudDiskConstants.HTTP_RES_CODE.ERROR_DUPLICATE_FILE_NAME) {
                                int tipId = param.oper.isDir() ? R.string.rename_failed_dir_duplicate_name : R.string.rename_failed_file_duplicate_name;
                                ToastUtil.showToast(mContext, tipId);
                            } else {
                                // Any other server error code gets the generic rename-failed
                                // message, as does a non-server exception below.
                                ToastUtil.showToast(mContext, R.string.rename_failed);
                            }
                        } else {
                            ToastUtil.showToast(mContext, R.string.rename_failed);
                        }
                    }
                }.execute();

            }
        });
        dialog.addNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput(dialog.getEditView());
                dialog.dismiss();
            }
        });
        dialog.show();
        showSoftInput(dialog.getEditView());
    }

    /**
     * 移动
     */

    private void moveFile(OperationParam param) {
        // Wraps the single entry in a one-element list so it can use the same manager call as bulk
        // moves; the target folder id comes from targeter.
        List<TeamFileMeta> moveList = new ArrayList<TeamFileMeta>();
        moveList.add(param.oper);
        try {
            MoveTeamFileTaskManager.getInstance().move(moveList, param.targeter.getFileId());
        } catch (Exception e) {
            e.printStackTrace();
            L.e(this, e.toString());
            // Unlike moveFiles, a single move also shows a failure toast when the manager call
            // throws.
            ToastUtil.showToast(mContext, R.string.move_failed);
        }
    }

    /**
     * 移动选中文件
     */
    private void moveFiles(OperationParam param) {
        // The raw param's list is taken as TeamFileMeta entries without a check; a failure is only
        // logged.
        List<TeamFileMeta> selectedFiles = param.opList;
        try {
            MoveTeamFileTaskManager.getInstance().move(selectedFiles, param.targeter.getFileId());
        } catch (Exception e) {
            e.printStackTrace();
            L.e(this, e.toString());
        }
    }

    /**
     * 删除
     */

    private void deleteFile(final OperationParam param) {

        final BaseAlertDialog dialog = new BaseAlertDialog(mContext, (byte) 0);
        // Title and message both depend on whether the entry is a directory.
        dialog.setTitle(param.oper.isDir() ? mContext.getString(R.string.confirm_delete_dir_title) : mContext.getString(R.string.confirm_delete_file_title));
        dialog.setMessage(param.oper.isDir() ? mContext.getString(R.string.confirm_delete_dir_msg) : mContext.getString(R.string.confirm_delete_msg));
        dialog.setDefaultPositiveButton(mContext.getString(R.string.menu_remove_file), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The progress dialog appears before the manager call; a synchronous exception is
                // logged and followed by a failure toast.
                ProgressDialogs.show(mContext, mContext.getString(R.string.is_deleting), true);
                List<TeamFileMeta> deleteFileList = new ArrayList<TeamFileMeta>();
                deleteFileList.add(param.oper);
                try {
                    DeleteTeamFileTaskManager.getInstance().delete(deleteFileList);
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(this, e.toString());
                    ToastUtil.showToast(mContext, R.string.delete_file_failed);
                }
            }
        });
        dialog.setNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void deleteFiles(final OperationParam param) {
        final BaseAlertDialog dialog = new BaseAlertDialog(mContext, (byte) 0);
        // The plural title is used only when more than one entry is selected; zero or one entry
        // gets the single-file title, and the message is the same either way.
        dialog.setTitle(param.opList.size() > 1 ? mContext.getString(R.string.confirm_delete_files_title)
                : mContext.getString(R.string.confirm_delete_file_title));
        dialog.setMessage(mContext.getString(R.string.confirm_delete_msg));
        dialog.setDefaultPositiveButton(mContext.getString(R.string.menu_remove_file), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProgressDialogs.show(mContext, mContext.getString(R.string.is_deleting), true);
                List<TeamFileMeta> selectedFiles = param.opList;
                try {
                    // The selected list is passed as is; no copy is made here before the manager
                    // receives it.
                    DeleteTeamFileTaskManager.getInstance().delete(selectedFiles);
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(this, e.toString());
                    ToastUtil.showToast(mContext, R.string.delete_file_failed);
                }
            }
        });
        dialog.setNegativeButton(mContext.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 下载
     */

    private void downloadFile(OperationParam param) {

    }


    /**
     * 显示输入框
     */
    private void showSoftInput(final View view) {
        // The view argument is not used; SHOW_FORCED toggles the keyboard for the whole window
        // rather than for a particular field.
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * 隐藏输入框
     */
    private void hideSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token, so the view must still be attached when this is called.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * One parameter object carries everything for a single operation and is handed back to the
     * callback, so the caller can read the outcome from it.
     */
    public static class OperationParam<MULTI_T> {
        public OPERATION_TYPE opType;
        public TeamFileMeta oper;
        public TeamFileMeta targeter;
        /**
         * Entries of the list are treated as TeamFileMeta by move and delete; upload passes them
         * on without a type.
         */
        public List<MULTI_T> opList;
        public OperationCallback callback;
        /**
         * Stays null unless a create or rename request fails, when it receives that task's
         * exception.
         */
        public Exception error = null;

        public OperationParam(OPERATION_TYPE opType, TeamFileMeta oper, TeamFileMeta targeter,
                              List<MULTI_T> opList, OperationCallback callback) {
            this.opType = opType;
            this.oper = oper;
            this.targeter = targeter;
            this.opList = opList;
            this.callback = callback;
        }
    }

    /**
     * Single-entry actions act on OperationParam.oper, while the plural variants act on opList.
     */
    public enum OPERATION_TYPE {
        UPLOAD_FILES,
        CREATE_FOLDER,
        MOVE_FILES,
        DELETE_FILES,
        RENAME,
        DOWNLOAD,
        DELETE,
        MOVE,
    }

    /**
     * Called with the success flag and the same param object; on a failed create or rename
     * request, param.error holds the cause.
     */
    public interface OperationCallback {
        void onOperationDone(boolean succeeded, OperationParam param);
    }

}
