/*
 * Image downloader for Universal Image Loader that can also store the download at a chosen path.
 * The extra object is read as a map of headers. Two save-path keys are kept out of the HTTP
 * request and name the file instead. If that file already exists it is read locally; otherwise the
 * network stream is copied there and the file is reopened.
 */
package im.yixin.b.qiye.common.download;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import im.yixin.qiye.common.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 自定义可写入指定路径的下载, 直接写到指定路径
 */
public final class CustomPathDownloader extends BaseImageDownloader {

    public CustomPathDownloader(Context context) {
        // Connect timeout is 5000 ms and read timeout is 30000 ms.
        super(context, 5000, 30000);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);

        // The save-path keys are matched case-insensitively and skipped, so they are not sent as
        // request headers; every other entry becomes a request property.
        Map<String, String> headers = (Map<String, String>) extra;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (!"extra_sticker_save_path".equalsIgnoreCase(header.getKey()) && !"custom_save_path".equalsIgnoreCase(header.getKey())) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        return connection;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        Map<String, String> headers = (Map<String, String>) extra;
        String path = null;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // The first save-path key found decides the path, and the loop stops there whether
                // or not the file exists.
                if ("extra_sticker_save_path".equalsIgnoreCase(header.getKey()) || "custom_save_path".equalsIgnoreCase(header.getKey())) {
                    path = header.getValue();
                    File file = new File(path);
                    if (file.exists()) {// 如果指定文件已存在与本地，则直接读取本地文件
                        return new FileInputStream(file);
                    }
                    break;
                }
            }
        }

        InputStream input = super.getStream(imageUri, extra);
        if (!TextUtils.isEmpty(path)) {
            long totalRead = FileUtil.copyToFile(input, path);
            // A result of -1 from copyToFile hands back the network stream itself instead of the
            // saved file.
            if (totalRead == -1) {
                return input;
            } else {
                return new FileInputStream(path);
            }
        } else {
            return input;
        }
    }
}
