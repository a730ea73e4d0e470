package im.yixin.b.qiye.module.clouddisk.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with a fixed message, for work whose length is unknown (saving a copy).
 */
public class StaticProgressDialog extends ProgressDialog {

    public StaticProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
        setIndeterminate(true);
    }
}
