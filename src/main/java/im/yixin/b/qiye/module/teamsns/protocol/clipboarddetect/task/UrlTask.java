/*
 * Extracts a web page's title, description and image address, using the HTML handed in or, when
 * that is empty, downloading the address on the worker thread. onPreExecute tells the listener
 * that parsing has started. doInBackground picks the source and runs the static parse.
 * onPostExecute then passes the three strings to the listener on the main thread, with no image
 * bytes. parse tries Open Graph meta tags first, and each value it keeps is HTML-unescaped and
 * trimmed, with a blank result turned into null.
 */
package im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task;

import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a web page's title, description and image: from the page's HTML when given, otherwise
 * fetched from the address in the background. The listener hears the result on the main thread.
 */
public class UrlTask extends AsyncTask<Void, Void, String[]> {

    public interface UrlParseListener {
        void onUrlStartParse(String url);

        void onUrlParsed(String url, String title, String content, String imageUrl, byte[] imageBitmap);
    }

    /**
     * Cap on buffered page bytes, 512 * 1024 = 524288. The read loop checks it before each write,
     * so the buffer can pass it by less than one 8192-byte chunk.
     */
    private static final int MAX_PAGE_BYTES = 512 * 1024;
    /**
     * The lazy group captures only the first title's inner text. DOTALL lets a title span lines,
     * and CASE_INSENSITIVE also matches upper-case tags.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final String url;
    private final String html;
    private final UrlParseListener listener;

    public UrlTask(String url, String html, UrlParseListener listener) {
        this.url = url;
        this.html = html;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onUrlStartParse(url);
    }

    @Override
    protected String[] doInBackground(Void... params) {
        // Provided HTML wins, and fetch runs only when it is null or empty. A failed fetch yields
        // null, which parse turns into three nulls.
        String page = html;
        if (TextUtils.isEmpty(page)) {
            page = fetch(url);
        }
        return parse(page);
    }

    @Override
    protected void onPostExecute(String[] result) {
        // result cannot be null here because parse always returns a three-element array. The
        // bitmap argument is always null from this task.
        listener.onUrlParsed(url, result[0], result[1], result[2], null);
    }

    /**
     * Title, description and image address of a page (each null when missing): the Open Graph
     * values first, else the title tag and the description meta tag.
     */
    public static String[] parse(String page) {
        String[] result = new String[3];
        if (TextUtils.isEmpty(page)) {
            return result;
        }
        // og:title takes priority over the title tag. With neither present, result[0] stays null.
        result[0] = meta(page, "og:title");
        if (result[0] == null) {
            Matcher m = TITLE.matcher(page);
            if (m.find()) {
                result[0] = unescape(m.group(1));
            }
        }
        result[1] = meta(page, "og:description");
        if (result[1] == null) {
            result[1] = meta(page, "description");
        }
        result[2] = meta(page, "og:image");
        return result;
    }

    private static String meta(String page, String name) {
        // Matches tags that write property or name before content. Pattern.quote keeps any regex
        // characters in name literal. The captured value stops at the first quote of either kind.
        Pattern p = Pattern.compile("<meta[^>]+(?:property|name)\\s*=\\s*[\"']" + Pattern.quote(name)
                + "[\"'][^>]*content\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(page);
        if (m.find()) {
            return unescape(m.group(1));
        }
        // Second attempt, for tags that write content before property or name, the order the first
        // pattern does not accept.
        Pattern reversed = Pattern.compile("<meta[^>]+content\\s*=\\s*[\"']([^\"']*)[\"'][^>]*(?:property|name)\\s*=\\s*[\"']"
                + Pattern.quote(name) + "[\"']", Pattern.CASE_INSENSITIVE);
        m = reversed.matcher(page);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String text) {
        // Html.fromHtml decodes entities and strips inline tags. Text that is empty after trimming
        // becomes null, so callers test only for null.
        String s = Html.fromHtml(text).toString().trim();
        return s.isEmpty() ? null : s;
    }

    private static String fetch(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KiB chunks until end of stream or until the buffer holds at least the
            // cap.
            while ((n = in.read(buf)) != -1 && out.size() < MAX_PAGE_BYTES) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decodes the bytes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, such as a malformed address, a timeout or an HTTP error status raised
            // by getInputStream, returns null.
            return null;
        } finally {
            if (connection != null) {
                // Sits in finally, so the connection is released on both the success and the
                // failure path.
                connection.disconnect();
            }
        }
    }
}
