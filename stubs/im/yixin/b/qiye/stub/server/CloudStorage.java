/*
 * Stand-in for the team cloud disk's file storage (uploads and downloads), which can't be had
 * here: a handler on the app-server stand-in's loopback HTTP server. Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.server.NimServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * The bytes of uploaded files, one file on local disk per transmit id.
 * <p>
 * Requests go to PATH + "api/group/file?method=upload&groupId=..&transmitId=..&x_userId=..": the
 * body is the file's bytes (from the offset of a "Content-Range: bytes a-b/n" header, else the
 * whole file), and to PATH + "api/group/file/?method=download&groupId=..&fileId=..&version=..":
 * the answer is the file (from the offset of a "Range: bytes=n-" header, with status 206); the
 * fields may also come as a form body. The
 * Cookie header carries the account's IM token, checked against x_userId. Errors are answered with
 * a non-2xx status and the cloud-disk error object {"error", "message"}.
 */
public final class CloudStorage {

    public static final String PATH = "/storage/";

    private final File dir;

    CloudStorage() {
        dir = new File(System.getProperty("java.io.tmpdir"), "clouddisk-storage-" + System.nanoTime());
        dir.mkdirs();
    }

    /** The base address the setting "clouddisk.server.url" takes. */
    public static String baseUrl() {
        String api = AppServer.url();
        return api.substring(0, api.length() - AppServer.PATH.length()) + "/";
    }

    synchronized boolean has(String transmitId) {
        return transmitId != null && file(transmitId).isFile();
    }

    synchronized long size(String transmitId) {
        return has(transmitId) ? file(transmitId).length() : 0;
    }

    /** Keeps the bytes under the transmit id, as an upload from another device does. */
    public synchronized void store(String transmitId, byte[] bytes) throws IOException {
        java.io.FileOutputStream out = new java.io.FileOutputStream(file(transmitId));
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private File file(String transmitId) {
        return new File(dir, transmitId.replaceAll("[^A-Za-z0-9]", "_"));
    }

    static HttpHandler handler() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    AppServer.state().cloudStorage.serve(exchange);
                } catch (Exception e) {
                    send(exchange, 500, error(205));
                } finally {
                    exchange.close();
                }
            }
        };
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> q = AppServer.query(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            // form posts carry their fields in the body
            q.putAll(AppServer.query(new String(AppServer.readAll(exchange.getRequestBody()), "UTF-8")));
        }
        String user = q.get("x_userId");
        String token = exchange.getRequestHeaders().getFirst("Cookie");
        if (user == null || token == null || !NimServer.checkToken(user, token)) {
            send(exchange, 401, error(207));
            return;
        }
        String method = q.get("method");
        if ("upload".equals(method)) {
            upload(exchange, q);
        } else if ("download".equals(method)) {
            download(exchange, q);
        } else {
            send(exchange, 400, error(20107));
        }
    }

    private void upload(HttpExchange exchange, Map<String, String> q) throws IOException {
        String transmitId = q.get("transmitId");
        if (transmitId == null || transmitId.length() == 0) {
            send(exchange, 400, error(20107));
            return;
        }
        long offset = 0;
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        if (range != null && range.startsWith("bytes ")) {
            offset = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
        }
        synchronized (this) {
            RandomAccessFile out = new RandomAccessFile(file(transmitId), "rw");
            try {
                out.setLength(offset);
                out.seek(offset);
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        }
        JSONObject r = new JSONObject();
        r.put("transmitId", transmitId);
        r.put("size", size(transmitId));
        send(exchange, 200, r.toJSONString());
    }

    private void download(HttpExchange exchange, Map<String, String> q) throws IOException {
        String transmitId;
        try {
            transmitId = AppServer.state().cloudDiskCommands.transmitIdOf(
                    q.get("groupId"), Long.parseLong(q.get("fileId")));
        } catch (NumberFormatException e) {
            transmitId = null;
        }
        if (transmitId == null || !has(transmitId)) {
            send(exchange, 404, error(20101));
            return;
        }
        File f = file(transmitId);
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(f.length(), Long.parseLong(range.substring(6, range.indexOf('-')).trim()));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long length = f.length() - from;
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
        if (length > 0) {
            InputStream in = new FileInputStream(f);
            OutputStream out = exchange.getResponseBody();
            try {
                in.skip(from);
                pipe(in, out);
            } finally {
                in.close();
                out.close();
            }
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    private static String error(int code) {
        JSONObject err = new JSONObject();
        err.put("error", code);
        err.put("message", "");
        return err.toJSONString();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        AppServer.send(exchange, status, "application/json; charset=utf-8", text.getBytes("UTF-8"));
    }
}
