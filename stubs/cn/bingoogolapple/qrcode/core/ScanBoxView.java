// Stand-in for the bga QR scanner's scan frame view (cn.bingoogolapple.qrcode, not served by any
// registry): it holds the tip text shown under the scan frame.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {
    /** The tip text. */
    public String x = "";

    public ScanBoxView(Context context) {
        super(context);
    }

    /** Sets the tip text. */
    public void a(String tipText) {
        x = tipText;
        invalidate();
    }
}
