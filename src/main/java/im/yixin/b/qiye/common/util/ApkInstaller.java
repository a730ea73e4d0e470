/*
 * Launches the system installer for an APK. installApk picks the path, on Android 7.0 and later
 * copying the file into app storage on the shared cached pool and posting the launch back to the
 * main thread; launchInstaller, on Android 8.0 and later, either sends an ACTION_VIEW intent when
 * installs are allowed or asks the user through a dialog to open the unknown-sources settings.
 */
package im.yixin.b.qiye.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.activity.ActivityStack;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.file.FileCopier;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.storage.StorageType2;
import im.yixin.b.qiye.common.util.storage.StorageUtils;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * APK安装工具
 */
public final class ApkInstaller {
    public static void installApk(final String apkPath) {
        // Android 7.0 及以上先将安装包复制到应用存储目录再安装
        String targetPath = apkPath;
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.N)) {
            if (StorageUtils.prepareStorage()) {
                // The name carries a minute-precision stamp, so calls within the same minute map
                // to the same copy path and reuse an existing copy.
                String timestamp = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault()).format(System.currentTimeMillis());
                final String copyPath = StorageUtils.getOrCreatePath(String.format("yxwork_%s.apk", timestamp), StorageType2.TYPE_FILE);
                // An existing copy is installed directly; otherwise the method returns early and
                // the install starts after the background copy.
                if (!new File(copyPath).exists()) {
                    ExecutorManager.InstanceHolder.getInstance().cachedExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.logVerbose("install_apk", String.format("start copy file to %s", copyPath));
                            // Copying into a uniquely named temp file and then renaming it keeps
                            // partial data from ever sitting under the final name; the temp file
                            // is deleted if the copy reports a negative result or the rename
                            // fails.
                            final File tmpFile = new File(copyPath + "." + System.nanoTime() + ".tmp");
                            if (FileCopier.copyFile(apkPath, tmpFile.getPath()) < 0
                                    || !tmpFile.renameTo(new File(copyPath))) {
                                tmpFile.delete();
                            }
                            // execute in UI thread
                            HandlerUtils.getMainHandler(UserSession.getContext()).post(new Runnable() {
                                @Override
                                public void run() {
                                    launchInstaller(copyPath);
                                }
                            });
                        }
                    });
                    return;
                }
                targetPath = copyPath;
            }
        }
        // Reached with the original path below Android 7.0 or when storage cannot be prepared.
        launchInstaller(targetPath);
    }

    static void launchInstaller(final String path) {
        final Context context = UserSession.getContext();
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.O)) { // Android O
            if (context.getPackageManager().canRequestPackageInstalls()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The intent is started through context, which need not be an activity, so
                // NEW_TASK is added.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // grant read permission on the uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The read grant lets the installer open the URI returned by FileUtil.getFileUri.
                Uri apkUri = FileUtil.getFileUri(path);
                LogUtil.logVerbose("install_apk", String.format("path=%s,uri=%s", path, apkUri.toString()));
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                // Without install permission a prompt is shown only when the top activity is a
                // TActionBarActivity; otherwise the call does nothing.
                final Activity activity = ActivityStack.InstanceHolder.instance.getTopActivity();
                if (activity != null && activity instanceof TActionBarActivity) {
                    final String content = String.format("需要授予%s应用安装权限才能安装马上办的升级包，是否开启该权限？", context.getString(R.string.app_name));
                    MessageDialogs.showConfirmDialog(activity, "权限", content, false, new MessageDialogs.ConfirmCallback() {
                        @Override
                        public void doOkAction() {
                            ((TActionBarActivity) activity).setRequestInstallPackageUrl(path);
                            // The path is stored on the activity before opening this app's
                            // unknown-sources settings page with request code 200.
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 200);
                        }

                        @Override
                        public void doCancelAction() {
                        }
                    }).show();
                }
            }
        } else {
            // Below Android 8.0 no install permission check is made.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // grant read permission on the uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileUtil.getFileUri(path);
            LogUtil.logVerbose("install_apk", String.format("path=%s,uri=%s", path, apkUri.toString()));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
