package im.yixin.b.qiye.module.file;

import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;

/**
 * The icon of a file, by its name or by its extension (same icons as the cloud disk).
 */
public class FileIconHelper {

    public static int getIconRes(String fileName) {
        return TeamFileUtil.getFileIconResourceId(fileName);
    }

    public static int getFileIcon(String fileName) {
        return TeamFileUtil.getFileIconResourceId(fileName);
    }

    public static int getIconByExtension(String extension) {
        return TeamFileUtil.getFileIconResourceId(extension == null ? null : "file." + extension);
    }
}
