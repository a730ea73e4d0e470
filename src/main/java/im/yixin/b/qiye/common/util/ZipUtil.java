/*
 * Packs the given files into one zip archive at the given path, copying each through a 1 KB
 * buffer. Entries are named by file name alone, so two sources with the same name in different
 * directories give a duplicate entry, which ZipOutputStream rejects with an exception.
 */
package im.yixin.b.qiye.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件的Util类
 */
public final class ZipUtil {

    /**
     * 将多个文件压缩成zip文件
     *
     * @param zipFile     压缩后目标文件路径
     * @param srcFiles  要压缩的文件列表
     * @throws IOException
     */
    public static void zipFiles(String zipFile, File[] srcFiles) throws IOException {
        byte[] buffer = new byte[1024];
        FileInputStream in;
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
                zipFile));
        try {
            for (int i = 0; i < srcFiles.length; i++) {
                in = new FileInputStream(srcFiles[i]);
                try {
                    out.putNextEntry(new ZipEntry(srcFiles[i].getName()));
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.closeEntry();
                } finally {
                    in.close();
                }
            }
        } finally {
            // Closing the stream writes the archive's central directory; it runs even when a copy
            // fails.
            out.close();
        }
    }
}
