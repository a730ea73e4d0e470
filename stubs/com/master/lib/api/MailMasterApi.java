// Stand-in for the mail app SDK (com.master.lib.api, not served by any registry): the API of the
// separate mail app. checkInstallState asks the package manager; sendRequest starts the mail app's
// request activity for a result (request code 1001; the mail app answers 200 with the account in
// "request_bundle_data_account"). The intent action and extra names are this stand-in's own.
package com.master.lib.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class MailMasterApi {
    static final String MAIL_PACKAGE = "com.netease.mail";
    static final String ACTION_REQUEST = "com.netease.mail.action.API_REQUEST";
    static final String EXTRA_TYPE = "request_bundle_data_type";
    static final String EXTRA_ACCOUNT = "request_bundle_data_account";
    static final int REQUEST_CODE = 1001;

    MailMasterApi() {
    }

    /**
     * 0: installed and able to take requests; 1: not installed; 2: installed but too old to take
     * requests (it has no activity for the request action).
     */
    public static int checkInstallState(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(MAIL_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        return pm.queryIntentActivities(requestIntent(), 0).isEmpty() ? 2 : 0;
    }

    public static void sendRequest(Activity activity, MailMasterRequest request) {
        Intent intent = requestIntent();
        intent.putExtra(EXTRA_TYPE, request.type);
        intent.putExtra(EXTRA_ACCOUNT, request.account);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static Intent requestIntent() {
        Intent intent = new Intent(ACTION_REQUEST);
        intent.setPackage(MAIL_PACKAGE);
        return intent;
    }
}
