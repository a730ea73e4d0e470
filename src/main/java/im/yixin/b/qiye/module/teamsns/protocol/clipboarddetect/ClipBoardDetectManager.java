package im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect;

import im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task.UrlTask;

/**
 * Finds out what a shared web address is about (title, description, image) for link messages.
 */
public class ClipBoardDetectManager {

    private static final ClipBoardDetectManager sInstance = new ClipBoardDetectManager();

    public static ClipBoardDetectManager getInstance() {
        return sInstance;
    }

    private ClipBoardDetectManager() {
    }

    /**
     * Reads the page's details from html when given, otherwise from the page itself; the listener
     * hears the start and, on the main thread, the result.
     */
    public void getUrlTitle(String url, String html, UrlTask.UrlParseListener listener) {
        new UrlTask(url, html, listener).execute();
    }
}
