/*
 * Decodes QR images off the main thread and routes scanned text to the matching action. decode
 * posts work to a single background HandlerThread, caches each result by file name and returns it
 * to the callback on the main thread. Repeat calls for a cached file are answered at once with
 * cache=true. handleScanResult sorts the text into e-learning sign-in, group join, QR login or a
 * web link. It clears the caller's scanning flag when nothing asynchronous was started. Otherwise
 * a dialog callback or the later response handling in ScanResultHandler must clear it.
 */
package im.yixin.b.qiye.module.barcode;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class QrCodeDecoder {

    /**
     * Holder idiom: INSTANCE, and with it the decode thread, is created the first time
     * SingletonHolder is touched, and JVM class initialisation makes that happen once.
     */
    public static final class SingletonHolder {
        public final static QrCodeDecoder INSTANCE = new QrCodeDecoder();
    }

    /**
     * Runnables posted here run one at a time on decodeThread in post order, so decodes never
     * overlap.
     */
    public Handler decodeHandler;
    public Handler mainHandler;
    private HandlerThread decodeThread;
    /**
     * A concurrent map, because it is written on the decode thread and read on whichever thread
     * calls decode.
     */
    public Map<String, String> resultCache;

    private QrCodeDecoder() {
        decodeThread = new HandlerThread("QrCode", 10);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // running.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        resultCache = new ConcurrentHashMap<>();
    }

    public final void decode(final String filename, final DecodeCallback callback) {
        // An empty file name returns without ever invoking the callback.
        if (TextUtils.isEmpty(filename)) {
            return;
        }

        // A cache hit calls back synchronously on the caller's thread, not via mainHandler. Two
        // calls for the same file made before the first decode finishes both decode, since the
        // cache is filled only afterwards.
        if (resultCache.containsKey(filename)) {
            if (callback != null) {
                callback.onDecoded(true, resultCache.get(filename));
            }
            return;
        }

        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Blocking decode; it holds the decode thread until it returns.
                String result = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(filename);
                // A null result is stored as an empty string because ConcurrentHashMap rejects
                // null values. The file still counts as cached and is not decoded again.
                resultCache.put(filename, result != null ? result : "");
                if (callback != null) {
                    // The callback is posted to the main looper so it can touch UI.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDecoded(false, result);
                        }
                    });
                }
            }
        });
    }

    /**
     * resetScanning starts true. Every branch that starts a request or shows a dialog sets it
     * false, so the scanning flag stays set until that work reports back.
     */
    public static void handleScanResult(final Context context, final String result, final boolean checkValid, final AtomicBoolean scanning) {
        boolean resetScanning = true;
        if (TextUtils.isEmpty(result)) {
            // checkValid only controls this toast. Empty text is otherwise ignored, but scanning
            // is still reset below.
            if (checkValid) ToastUtil.showToast(context, "未发现二维码");
        } else if (result.contains(BarcodeUtils.scanPrefix)) {
            Uri uri = Uri.parse(result);
            // For example, text containing the scan prefix with query courseScheduleCode=42 leads
            // to elearningSign("42"). If the parameter is missing, a toast is shown whatever
            // checkValid is.
            String courseScheduleCode = uri.getQueryParameter("courseScheduleCode");
            if (TextUtils.isEmpty(courseScheduleCode)) {
                ToastUtil.showToast(context, "未发现二维码");
            } else if (!NetworkUtils2.isNetworkAvailable(context)) {
                ToastUtil.showToast(context, R.string.net_broken2);
            } else {
                ProgressDialogs.show(context, "", true);
                FNHttpClient.elearningSign(courseScheduleCode);
                resetScanning = false;
            }
        } else {
            // A null map or a missing qrcodeType falls through to the plain-URL check.
            Map<String, String> params = BarcodeUtils.parseParams(Uri.parse(result));
            if (params != null && params.containsKey("qrcodeType")) {
                String type = params.get("qrcodeType");

                if ("join".equals(type)) {
                    ProgressDialogs.show(context, "", true);
                    // Joining sends the whole scanned text, not just its parameters.
                    FNHttpClient.enterGroupForSign(result);
                    resetScanning = false;
                } else {
                    // 二维码类型对应的登录类型
                    int loginType;
                    // Maps the QR type to the login type sent to validQR; for example, "pclogin"
                    // gives 0 and "maclogin" gives 4.
                    switch (type) {
                        case "login":
                            loginType = 1;
                            break;
                        case "pclogin":
                            loginType = 0;
                            break;
                        case "mlogin":
                            loginType = 3;
                            break;
                        case "maclogin":
                            loginType = 4;
                            break;
                        default:
                            loginType = -1;
                            break;
                    }

                    // An unrecognised type (-1) sends no request and shows nothing, so scanning is
                    // simply reset.
                    if (loginType != -1) {
                        FNHttpClient.validQR(result, loginType);
                        resetScanning = false;
                    }
                }
            } else if (URLUtil.isValidUrl(result)) {
                MessageDialogs.showConfirmDialog(context, context.getString(R.string.request_open_link),
                        result, true, new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doOkAction() {
                        WebViewActivity.start(context, result);
                        if (scanning != null) {
                            scanning.set(false);
                        }
                    }

                    @Override
                    public void doCancelAction() {
                        if (scanning != null) {
                            scanning.set(false);
                        }
                    }
                }).show();
                resetScanning = false;
            }
        }
        // Reached for empty, unrecognised or rejected text, so the caller can scan again.
        if (resetScanning) {
            if (scanning != null) {
                scanning.set(false);
            }
        }
    }

    /**
     * cache is true only when the result came from resultCache; callbacks from a fresh decode get
     * false.
     */
    public interface DecodeCallback {
        void onDecoded(boolean cache, String result);
    }

}
