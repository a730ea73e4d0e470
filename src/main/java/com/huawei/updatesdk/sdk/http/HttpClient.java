/*
 * Sends HTTP POST requests and returns the response code and body text as an HttpResult.
 * postMultipart builds a multipart/form-data body from query-style text fields plus files streamed
 * from disk. postGzip sends a gzip-compressed body, through a proxy when NetworkUtil supplies one.
 * Both borrow a byte buffer from ByteArrayPool for reading and gather the response with
 * ByteAccumulator. postMultipart swallows IOException and returns whatever it has filled in, while
 * postGzip passes IOException to its caller after disconnecting.
 */
package com.huawei.updatesdk.sdk.http;

import android.text.TextUtils;

import com.huawei.updatesdk.sdk.base.util.ByteAccumulator;
import com.huawei.updatesdk.sdk.base.util.StreamUtil;
import com.huawei.updatesdk.sdk.base.util.StringUtil;
import com.huawei.updatesdk.sdk.base.util.network.NetworkUtil;
import com.huawei.updatesdk.sdk.service.app.ApplicationWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class HttpClient {
    /**
     * Set by both post methods to the connection they open, so it refers to the most recent
     * request and is not cleared after that connection is disconnected.
     */
    private HttpURLConnection activeConnection = null;

    /**
     * responseCode keeps its default of 0 and body stays null when a request fails before those
     * steps are reached.
     */
    public static final class HttpResult {
        public String body;
        int responseCode;
    }

    /**
     * Writes every text field before any file part, then the closing boundary, and only then asks
     * for the response.
     */
    public final HttpResult postMultipart(String urlStr, String reportData, Map<String, String> filePaths, String appInfo) {
        HttpResult httpResult = new HttpResult();
        InputStream inputStream = null;
        BufferedInputStream responseStream = null;
        InputStream rawResponseStream = null;
        DataOutputStream request = null;
        HttpURLConnection urlConnection = null;
        try {
            // A random UUID is used as the boundary so it is unlikely to occur inside field values
            // or file bytes.
            String boundary = UUID.randomUUID().toString();
            urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            this.activeConnection = urlConnection;
            urlConnection.setConnectTimeout(9000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("User-Agent", appInfo);
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // Chunked mode with 512 KiB chunks lets the body be streamed without knowing its total
            // length in advance.
            urlConnection.setChunkedStreamingMode(524288);
            // For example "a=1&b" yields the ordered fields a="1" and b="".
            Map<String, String> paramsMap = parseParams(reportData);
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> paramEntry : paramsMap.entrySet()) {
                String key = paramEntry.getKey();
                String value = StringUtil.toFormValue(paramEntry.getValue());
                builder.append("--");
                builder.append(boundary);
                builder.append("\r\n");
                builder.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                builder.append("Content-Type: text/plain; charset=UTF-8\r\n");
                builder.append("Content-Transfer-Encoding: 8bit\r\n");
                builder.append("\r\n");
                builder.append(value);
                builder.append("\r\n");
            }
            request = new DataOutputStream(urlConnection.getOutputStream());
            request.write(builder.toString().getBytes("UTF-8"));
            // One pooled buffer serves both the file copying below and the response reading, and
            // is returned on both normal exits.
            byte[] bytes = ByteArrayPool.getInstance().getBuf();
            for (Map.Entry<String, String> keyValues : filePaths.entrySet()) {
                String keyName = keyValues.getKey();
                String filePath = keyValues.getValue();
                File file = new File(filePath);
                StringBuilder formHeader = new StringBuilder("--");
                formHeader.append(boundary);
                formHeader.append("\r\n");
                formHeader.append("Content-Disposition: form-data; name=\"" + keyName + "\"; filename=\"" + file.getName() + "\"\r\n");
                formHeader.append("Content-Type: multipart/form-data; charset=UTF-8\r\n");
                formHeader.append("\r\n");
                request.write(formHeader.toString().getBytes("UTF-8"));
                // Each file is opened and closed within its own iteration, but the variable keeps
                // the open stream so the finally block can close it if a read or write fails
                // mid-copy.
                inputStream = new FileInputStream(file);
                int size;
                while ((size = inputStream.read(bytes)) != -1) {
                    request.write(bytes, 0, size);
                }
                StreamUtil.close(inputStream);
                request.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary followed by "--" marks the end of the multipart body.
            request.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            request.flush();
            // The response code is read only after the full body has been flushed, because this
            // call completes the request.
            httpResult.responseCode = urlConnection.getResponseCode();
            String contentEncoding = urlConnection.getContentEncoding();
            rawResponseStream = urlConnection.getInputStream();
            // both "gzip" and "z" responses are read as gzip data
            if ("gzip".equals(contentEncoding) || "z".equals(contentEncoding)) {
                responseStream = new BufferedInputStream(new GZIPInputStream(rawResponseStream));
            } else {
                responseStream = new BufferedInputStream(rawResponseStream);
            }
            ByteAccumulator byteBuffer = new ByteAccumulator();
            int length;
            while ((length = responseStream.read(bytes)) != -1) {
                byteBuffer.append(bytes, length);
                // responses larger than 1 MB are discarded
                if (byteBuffer.size > 1048576) {
                    httpResult.body = "";
                    ByteArrayPool.getInstance().returnBuf(bytes);
                    return httpResult;
                }
            }
            httpResult.body = byteBuffer.asString();
            ByteArrayPool.getInstance().returnBuf(bytes);
        } catch (IOException e) {
            // a failed request returns the result filled so far
        } finally {
            closeAll(inputStream, request, responseStream, urlConnection);
            // The GZIPInputStream constructor reads the gzip header and can throw, leaving
            // responseStream null, so the raw response stream is closed here on its own.
            if (rawResponseStream != null) {
                try {
                    rawResponseStream.close();
                } catch (IOException e) {
                }
            }
        }
        return httpResult;
    }

    /**
     * Unlike postMultipart, IOException propagates to the caller, and the response is neither
     * gunzipped nor size-limited.
     */
    public final HttpResult postGzip(String urlStr, String reportData, String charset, String appInfo) throws IOException {
        HttpResult httpResult = new HttpResult();
        DataOutputStream request = null;
        BufferedInputStream responseStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlStr);
            // A null proxy means a direct connection.
            Proxy proxy = NetworkUtil.getProxy(ApplicationWrapper.getInstance().context);
            if (proxy == null) {
                urlConnection = (HttpURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection(proxy);
            }
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(10000);
            this.activeConnection = urlConnection;
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-gzip");
            urlConnection.setRequestProperty("Content-Encoding", "gzip");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("User-Agent", appInfo);
            request = new DataOutputStream(urlConnection.getOutputStream());
            // The whole payload is encoded with the given charset and compressed in memory before
            // sending, so an unknown charset name fails here with an IOException.
            request.write(gzipCompress(reportData.getBytes(charset)));
            request.flush();
            httpResult.responseCode = urlConnection.getResponseCode();
            responseStream = new BufferedInputStream(urlConnection.getInputStream());
            ByteAccumulator byteBuffer = new ByteAccumulator();
            byte[] buffer = ByteArrayPool.getInstance().getBuf();
            int size;
            while ((size = responseStream.read(buffer)) != -1) {
                byteBuffer.append(buffer, size);
            }
            ByteArrayPool.getInstance().returnBuf(buffer);
            httpResult.body = byteBuffer.asString();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            StreamUtil.close(request);
            StreamUtil.close(responseStream);
        }
        return httpResult;
    }

    /**
     * Splits on "&" and then on "=", keeping insertion order. A pair like "k=x=y" keeps only "x"
     * as its value, "b=" gives an empty value because split drops trailing empty strings, and a
     * repeated key keeps its first position but takes the last value.
     */
    private static Map<String, String> parseParams(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(body)) {
            return map;
        }
        String[] params = body.split("&");
        for (String value : params) {
            if (value != null) {
                String[] kv = value.split("=");
                if (kv.length > 1) {
                    map.put(kv[0], kv[1]);
                } else if (kv.length > 0) {
                    map.put(kv[0], "");
                }
            }
        }
        return map;
    }

    /**
     * Each resource is closed in its own try block so a failure closing one does not stop the rest
     * from being closed.
     */
    private static void closeAll(InputStream fileStream, DataOutputStream request, BufferedInputStream responseStream, HttpURLConnection connection) {
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
            }
        }
        if (request != null) {
            try {
                request.close();
            } catch (IOException e2) {
            }
        }
        if (responseStream != null) {
            try {
                responseStream.close();
            } catch (IOException e3) {
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Returns the gzip bytes of the input. Closing the GZIPOutputStream in the finally block is
     * what writes the gzip trailer, since flush alone does not finish the stream.
     */
    private static byte[] gzipCompress(byte[] uncompressedData) {
        DataOutputStream gzip = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // The deflater buffer is sized to the input length, with a minimum of one byte.
            gzip = new DataOutputStream(new GZIPOutputStream(bos, Math.max(1, uncompressedData.length)));
            gzip.write(uncompressedData, 0, uncompressedData.length);
            gzip.flush();
        } catch (IOException e) {
            // on failure the bytes written so far are returned
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                }
            }
        }
        // This runs after the finally block has closed the gzip stream, so the returned bytes
        // include the complete trailer.
        return bos.toByteArray();
    }
}
