package im.yixin.b.qiye.module.barcode;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reading scanned QR codes: the e-learning sign-in links and the query parameters of a code.
 */
class BarcodeUtils {

    /** What an e-learning course sign-in link contains; its courseScheduleCode names the course. */
    static final String scanPrefix = "elearning.example/sign";

    /**
     * The code's query parameters (the first value of each), or null when the text is no
     * hierarchical URI (e.g. plain text).
     */
    static Map<String, String> parseParams(Uri uri) {
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
