/*
 * Click handler that sends a frequent-contact request for one fixed account through the HTTP
 * client, then shows a progress dialog in the given context.
 */
package im.yixin.b.qiye.module.me;

import android.content.Context;
import android.view.View;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.network.http.FNHttpClient;

public final class FrequentContactListener implements View.OnClickListener {
    /**
     * Set at construction, so every click sends the request for this same account.
     */
    final String contactAccount;
    final Context context;

    public FrequentContactListener(String account, Context context) {
        this.contactAccount = account;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        FNHttpClient.setFrequentContact(contactAccount, 2);
        ProgressDialogs.show(context, "", true);
    }
}
