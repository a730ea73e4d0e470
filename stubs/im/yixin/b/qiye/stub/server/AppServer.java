/*
 * Stand-in for the app's company server (the "c=" command server), which can't be had here: a
 * small HTTP server on 127.0.0.1 that speaks the same signed, DES-encrypted protocol. Not part of
 * the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLContext;

import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;

/**
 * The loopback app server. {@link #start()} binds a free port on 127.0.0.1 and returns it; the
 * app reaches it when the setting "app.server.url" holds {@link #url()}.
 * <p>
 * Each request is a POST to the path with "?c=" and the command. Its headers carry time (seconds),
 * unique (32 hex characters), sign and uid (Base64 of the account, "0" before login). The server
 * finds the key the client signed with (the company's app key for a logged-in account, else the
 * app secret), checks the sign, decrypts the body with the request key derived from that key and
 * the unique, answers {"code":..,"msg":..,"result":..} encrypted with the same key, and signs the
 * reply with its own time and the request's unique.
 * <p>
 * The state is seeded from seed.json beside this file (setting "app.stubserver.seed" names
 * another file) and changes with each request. A login registers the IM token it issues with the
 * IM stand-in (NimServer.registerToken), so start this server in the same class loader as the app
 * (under Robolectric: from inside the test).
 */
public final class AppServer {

    public static final String SEED_PROPERTY = "app.stubserver.seed";
    public static final String DEFAULT_SEED = "stubs/im/yixin/b/qiye/stub/server/seed.json";
    public static final String PATH = "/api";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static HttpServer server;
    private static HttpsServer uploadServer;
    private static ExecutorService executor;
    private static ServerState state;
    private static int port;

    private AppServer() {
    }

    /**
     * Starts the server once, seeded from the seed file, and returns its port. A second call
     * returns the running server's port.
     */
    public static synchronized int start() throws IOException {
        if (server != null) {
            return port;
        }
        state = ServerState.load(readSeed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new Handler());
        server.createContext(CloudStorage.PATH, CloudStorage.handler());
        server.createContext(MeCommands.PACK_PATH, MeCommands.packHandler());
        server.createContext(SyncCommands.QR_PATH, SyncCommands.qrHandler());
        server.createContext(TeamCommands.PATH, TeamCommands.qrHandler());
        server.createContext(MailServer.PATH, MailServer.handler());
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "app-server-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
        // the mail server's upload address takes TLS; the app's HTTP client trusts its certificate
        // as a device trusts its company's mail server
        SSLContext tls = MailServer.tls();
        uploadServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        uploadServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        uploadServer.createContext("/", MailServer.handler());
        uploadServer.setExecutor(executor);
        uploadServer.start();
        OkHttpUtil.httpClient.setSslSocketFactory(tls.getSocketFactory());
        return port;
    }

    /** The request URL the app's "app.server.url" setting takes. */
    public static synchronized String url() {
        return "http://127.0.0.1:" + port + PATH;
    }

    /** The mail server's upload address (host and port), which takes TLS. */
    static synchronized String uploadHost() {
        return "127.0.0.1:" + uploadServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            uploadServer.stop(0);
            uploadServer = null;
            executor.shutdownNow();
            server = null;
            executor = null;
            state = null;
            port = 0;
        }
    }

    /** The running server's state, for tests that look at what requests changed. */
    public static synchronized ServerState state() {
        return state;
    }

    /** What the account that opened a code's link gets: the reply, before it is encrypted. */
    interface CodeLink {
        JSONObject scanned(ServerState st, String code, String uid);
    }

    /**
     * Answers the signed GET of a code's link (unique, uid, timestamp, signature, code): uid is the
     * Base64 of the account, signature the MD5 of the company's app key, timestamp and uid; the
     * reply (403 for an unknown account or a wrong signature, else the link's) is encrypted with
     * the key from the app key and the request's unique.
     */
    static HttpHandler codeLinkHandler(final CodeLink link) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
                    String unique = q.get("unique");
                    String uid64 = q.get("uid");
                    ServerState st = state();
                    if (!"GET".equalsIgnoreCase(exchange.getRequestMethod()) || unique == null || unique.length() == 0
                            || uid64 == null || uid64.length() == 0) {
                        Handler.send(exchange, 403, null, "");
                        return;
                    }
                    String key = st.getAppKey();
                    ServerState.User user = st.findUser(ServerCrypto.base64Text(uid64));
                    JSONObject reply;
                    if (user == null || !ServerCrypto.md5Hex(key + q.get("timestamp") + uid64).equals(q.get("signature"))) {
                        reply = ServerState.error(403);
                    } else {
                        reply = link.scanned(st, q.get("code"), String.valueOf(user.uid));
                    }
                    Handler.send(exchange, 200, null,
                            ServerCrypto.encrypt(ServerCrypto.requestKey(key, unique), reply.toJSONString()));
                } catch (Exception e) {
                    Handler.send(exchange, 500, null, "");
                } finally {
                    exchange.close();
                }
            }
        };
    }

    /** A query string or form body as its decoded names and values. */
    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) {
            return m;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static String readSeed() throws IOException {
        String path = System.getProperty(SEED_PROPERTY, DEFAULT_SEED);
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("app server seed not found: " + file.getAbsolutePath());
        }
        InputStream in = new java.io.FileInputStream(file);
        try {
            return new String(readAll(in), UTF8);
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    send(exchange, 405, null, "");
                    return;
                }
                int cmd = parseCmd(exchange.getRequestURI().getRawQuery());
                String body = new String(readAll(exchange.getRequestBody()), UTF8);
                String time = exchange.getRequestHeaders().getFirst("time");
                String unique = exchange.getRequestHeaders().getFirst("unique");
                String sign = exchange.getRequestHeaders().getFirst("sign");
                String uidHeader = exchange.getRequestHeaders().getFirst("uid");
                if (time == null || unique == null || sign == null) {
                    send(exchange, 400, null, "");
                    return;
                }
                String uid = uidHeader == null ? "0" : ServerCrypto.base64Text(uidHeader);

                ServerState st = state();
                String key = st.findSignKey(uid, time, unique, sign, body);
                JSONObject reply;
                if (key == null) {
                    // No key the server knows gives this sign: answered with the app secret.
                    key = st.getAppSecret();
                    reply = ServerState.error(403);
                } else {
                    String plain = null;
                    try {
                        plain = ServerCrypto.decrypt(ServerCrypto.requestKey(key, unique), body);
                    } catch (Exception e) {
                        plain = null;
                    }
                    if (plain == null) {
                        reply = ServerState.error(510);
                    } else {
                        JSONObject req;
                        try {
                            Object parsed = JSON.parse(plain);
                            req = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
                            if (parsed instanceof com.alibaba.fastjson.JSONArray) {
                                // a request whose body is a bare array reaches handle as "list"
                                req.put("list", parsed);
                            }
                        } catch (Exception e) {
                            req = null;
                        }
                        reply = req == null ? ServerState.error(1502)
                                : st.handle(cmd, "0".equals(uid) ? null : uid, req, unique);
                    }
                }
                String encrypted = ServerCrypto.encrypt(ServerCrypto.requestKey(key, unique),
                        JSON.toJSONString(reply));
                String replyTime = String.valueOf(System.currentTimeMillis() / 1000);
                exchange.getResponseHeaders().set("time", replyTime);
                exchange.getResponseHeaders().set("unique", unique);
                exchange.getResponseHeaders().set("sign", ServerCrypto.sign(key, replyTime, unique, encrypted));
                if (uidHeader != null) {
                    exchange.getResponseHeaders().set("uid", uidHeader);
                }
                exchange.getResponseHeaders().set("ua", "SERVER/1");
                send(exchange, 200, "text/plain; charset=utf-8", encrypted);
            } catch (Exception e) {
                send(exchange, 500, null, "");
            } finally {
                exchange.close();
            }
        }

        private static int parseCmd(String query) {
            if (query == null) {
                return -1;
            }
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0 && "c".equals(part.substring(0, eq))) {
                    try {
                        return Integer.parseInt(URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                    } catch (Exception e) {
                        return -1;
                    }
                }
            }
            return -1;
        }

        private static void send(HttpExchange exchange, int status, String type, String text)
                throws IOException {
            AppServer.send(exchange, status, type, text.getBytes(UTF8));
        }
    }

    /** Answers with the status and the bytes (no body when empty); type: the Content-Type, or null for none. */
    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
