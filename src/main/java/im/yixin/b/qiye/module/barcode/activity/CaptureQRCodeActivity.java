/*
 * A concrete scanner that passes each decoded text to QrCodeDecoder but lets only one result
 * through at a time. It uses the scanning flag, which it shares with QrCodeDecoder and
 * ScanResultHandler and clears shortly after the screen stops.
 */
package im.yixin.b.qiye.module.barcode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.barcode.QrCodeDecoder;
import im.yixin.b.qiye.module.barcode.ScanResultHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public class CaptureQRCodeActivity extends BaseCaptureActivity {

    /**
     * Returns without opening the scanner when CallStateGuard.canStartCall(true) refuses.
     */
    public static void start(Context context) {
        if (!CallStateGuard.canStartCall(true)) {
            return;
        }
        Intent intent = new Intent(context, CaptureQRCodeActivity.class);
        context.startActivity(intent);
    }

    /**
     * compareAndSet on this flag lets only the first result through while it is false; later
     * results, including repeats from continuous scanning, are dropped until something sets it
     * back.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);//防止重复处理扫描结果
    private Handler handler = new Handler();

    @Override
    protected final void handleScanResult(String result) {
        if (scanning.compareAndSet(false, true)) {
            QrCodeDecoder.handleScanResult(this, result, true, scanning);
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {
        super.onReceiveRemote(r);
        ScanResultHandler.handleRemoteResult(this, r, scanning);
    }

    /**
     * The reset runs 100 ms after stopping, so results arriving in that window are still dropped,
     * and a later visit starts able to scan.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 延迟100ms重置扫描标记
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanning.set(false);
            }
        }, 100);
    }
}
