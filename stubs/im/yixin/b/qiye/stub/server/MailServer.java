/*
 * Stand-in for the company mailbox's mail server (compose, delivery, attachment upload and
 * download), which can't be had here: a handler under /mail on the app-server stand-in's loopback
 * HTTP server. Not part of the app.
 */
package im.yixin.b.qiye.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.impl.NimCore;
import com.netease.nimlib.impl.NimStore;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The mailboxes of the company's users, reached with the mail sessions that command 414 issues
 * (a sid, and the cookie "mail_uid=ADDRESS; Coremail=..; mail_upx=UPLOAD_HOST").
 * <p>
 * PATH + "mail4app/s?sid=..&func=mbox:compose": a body without "var" asks for a compose id
 * ({"code":"S_OK","var":ID}); a form body whose "var" holds the compose XML with the action
 * "deliver" sends the compose: the mail, with the files uploaded for its id as parts 2, 3, ..,
 * goes into the mailbox of each recipient (to, cc, bcc) that is a company user.
 * PATH + "upxmail/upload?sid=..&cid=..&name=..": the body is a file kept for the compose cid. The
 * mail session's upload address (its "mail_upx" cookie) takes the same upload over TLS, at
 * "upxmail/upload" with no PATH.
 * PATH + "attach?mid=..&part=..": a part's bytes, for the sender and the recipients (the Cookie
 * names the mailbox).
 * <p>
 * The mail server hands a new mail to its recipient's client as a mail message from the mail
 * reminder account (EMAIL_ACCOUNT): at once when the recipient's account is the logged-in one,
 * else when the recipient's mail session is next issued.
 */
public final class MailServer {

    public static final String PATH = "/mail/";
    static final String EMAIL_ACCOUNT = "4";
    private static final Pattern STRING = Pattern.compile("<string name=\"(\\w+)\">(.*?)</string>", Pattern.DOTALL);
    private static final Pattern ARRAY = Pattern.compile("<array name=\"(\\w+)\">(.*?)</array>", Pattern.DOTALL);
    private static final Pattern ITEM = Pattern.compile("<string>(.*?)</string>", Pattern.DOTALL);

    private final ServerState state;
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> composes = new HashMap<String, String>();
    private final Map<String, List<Part>> uploads = new HashMap<String, List<Part>>();
    private final Map<String, Mail> mails = new LinkedHashMap<String, Mail>();
    private final Map<Long, List<Mail>> waiting = new HashMap<Long, List<Mail>>();
    private long nextId = 1;

    private static final class Part {
        String name;
        byte[] bytes;
    }

    private static final class Mail {
        JSONObject email;
        String from;
        List<String> recipients;
        List<Part> parts;
    }

    MailServer(ServerState state) {
        this.state = state;
    }

    /** A mail session the app server issued: later requests name it by sid and cookie. */
    synchronized void session(String sid, String mail) {
        sessions.put(sid, mail.toLowerCase());
    }

    /** Hands the user's new mails to the client, when the user is the logged-in account. */
    synchronized void handOver(ServerState.User user) {
        List<Mail> list = waiting.get(user.uid);
        if (list == null || !String.valueOf(user.uid).equals(NimCore.account)) {
            return;
        }
        for (Mail m : list) {
            JSONObject attachment = new JSONObject();
            attachment.put("type", 3);
            attachment.put("data", m.email);
            NimServer.deliverMessage(EMAIL_ACCOUNT, MessageBuilder.createCustomMessage(EMAIL_ACCOUNT, SessionTypeEnum.P2P,
                    NimStore.parseAttachment(MsgTypeEnum.custom, attachment.toJSONString())));
        }
        waiting.remove(user.uid);
    }

    /**
     * The TLS context of the upload address: keytool makes a key pair with a certificate for
     * 127.0.0.1 at each start; the context serves with the key and trusts just that certificate.
     */
    static SSLContext tls() throws IOException {
        char[] pass = "mailserver".toCharArray();
        File store = File.createTempFile("mailserver", ".p12");
        try {
            store.delete();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-alias", "mail",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                    .redirectErrorStream(true).start();
            AppServer.readAll(keytool.getInputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(store);
            try {
                keys.load(in, pass);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // The JDK's TLS sets up its curves once, through the security providers of that moment;
            // under Robolectric each test puts Conscrypt first, which refuses binary curves, so an
            // engine is made here, at the start, before that.
            context.createSSLEngine();
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            store.delete();
        }
    }

    static HttpHandler handler() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    AppServer.state().workCommands.mailServer.serve(exchange);
                } catch (Exception e) {
                    AppServer.send(exchange, 500, "application/json", "{\"code\":\"FA_UNKNOWN\"}".getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        };
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith(PATH) ? path.substring(PATH.length()) : path.substring(1);
        Map<String, String> q = AppServer.query(exchange.getRequestURI().getRawQuery());
        byte[] body = AppServer.readAll(exchange.getRequestBody());
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String mailbox = null;
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                if (c.trim().startsWith("mail_uid=") && sessions.containsValue(c.trim().substring(9).toLowerCase())) {
                    mailbox = c.trim().substring(9).toLowerCase();
                }
            }
        }
        String sidMail = sessions.get(q.get("sid"));
        if ("attach".equals(path) && mailbox != null) {
            attach(exchange, mailbox, q);
        } else if (sidMail == null || !sidMail.equals(mailbox)) {
            AppServer.send(exchange, 200, "text/javascript", "{'code':'FA_INVALID_SESSION'}".getBytes("UTF-8"));
        } else if ("mail4app/s".equals(path) && "mbox:compose".equals(q.get("func"))) {
            String form = AppServer.query(new String(body, "UTF-8")).get("var");
            if (form == null) {
                String id = "c" + (nextId++);
                composes.put(id, mailbox);
                AppServer.send(exchange, 200, "text/javascript", ("{'code':'S_OK','var':'" + id + "'}").getBytes("UTF-8"));
            } else {
                deliver(exchange, mailbox, form);
            }
        } else if ("upxmail/upload".equals(path) && mailbox.equals(composes.get(q.get("cid")))) {
            Part p = new Part();
            p.name = q.get("name");
            p.bytes = body;
            uploadsOf(q.get("cid")).add(p);
            JSONObject r = new JSONObject();
            r.put("code", "S_OK");
            JSONObject var = new JSONObject();
            var.put("name", p.name);
            var.put("size", body.length);
            var.put("part", String.valueOf(uploadsOf(q.get("cid")).size() + 1));
            r.put("var", var);
            AppServer.send(exchange, 200, "application/json", r.toJSONString().getBytes("UTF-8"));
        } else {
            AppServer.send(exchange, 200, "text/javascript", "{'code':'FA_INVALID_PARAM'}".getBytes("UTF-8"));
        }
    }

    private List<Part> uploadsOf(String cid) {
        List<Part> list = uploads.get(cid);
        if (list == null) {
            list = new ArrayList<Part>();
            uploads.put(cid, list);
        }
        return list;
    }

    private void deliver(HttpExchange exchange, String mailbox, String xml) throws IOException {
        Map<String, String> strings = new HashMap<String, String>();
        for (Matcher m = STRING.matcher(xml); m.find(); ) {
            strings.put(m.group(1), unescape(m.group(2)));
        }
        List<String> recipients = new ArrayList<String>();
        List<String> to = new ArrayList<String>();
        for (Matcher a = ARRAY.matcher(xml); a.find(); ) {
            for (Matcher m = ITEM.matcher(a.group(2)); m.find(); ) {
                recipients.add(unescape(m.group(1)).trim());
                if ("to".equals(a.group(1))) {
                    to.add(unescape(m.group(1)).trim());
                }
            }
        }
        String id = strings.get("id");
        if (!"deliver".equals(strings.get("action")) || !mailbox.equals(composes.remove(id)) || to.isEmpty()) {
            AppServer.send(exchange, 200, "text/javascript", "{'code':'FA_INVALID_PARAM'}".getBytes("UTF-8"));
            return;
        }
        Mail mail = new Mail();
        mail.from = mailbox;
        mail.recipients = recipients;
        mail.parts = uploads.containsKey(id) ? uploads.remove(id) : new ArrayList<Part>();
        String mid = "m" + (nextId++);
        long now = System.currentTimeMillis();
        mail.email = new JSONObject();
        mail.email.put("mid", mid);
        mail.email.put("from", mailbox);
        mail.email.put("to", String.join(",", to));
        mail.email.put("subject", strings.get("subject"));
        mail.email.put("content", strings.get("content"));
        mail.email.put("sentDate", now);
        mail.email.put("timetag", now);
        mail.email.put("attachment", mail.parts.size());
        mails.put(mid, mail);
        for (String address : recipients) {
            ServerState.User user = state.findUser(address);
            if (user != null && user.email != null) {
                List<Mail> list = waiting.get(user.uid);
                if (list == null) {
                    list = new ArrayList<Mail>();
                    waiting.put(user.uid, list);
                }
                list.add(mail);
                handOver(user);
            }
        }
        AppServer.send(exchange, 200, "text/javascript", ("{'code':'S_OK','var':{'mid':'" + mid + "'}}").getBytes("UTF-8"));
    }

    private void attach(HttpExchange exchange, String mailbox, Map<String, String> q) throws IOException {
        Mail mail = mails.get(q.get("mid"));
        int part;
        try {
            part = Integer.parseInt(q.get("part")) - 2;
        } catch (NumberFormatException e) {
            part = -1;
        }
        if (mail == null || part < 0 || part >= mail.parts.size()
                || !(mail.from.equals(mailbox) || mail.recipients.contains(mailbox))) {
            AppServer.send(exchange, 404, "text/javascript", "{'code':'FA_ATTACH_NOT_FOUND'}".getBytes("UTF-8"));
            return;
        }
        AppServer.send(exchange, 200, "application/octet-stream", mail.parts.get(part).bytes);
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&amp;", "&");
    }
}
