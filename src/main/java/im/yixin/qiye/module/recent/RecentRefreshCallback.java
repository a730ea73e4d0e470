/*
 * Re-sorts the recent entry for NimKit.getAccount() after a local tip message save succeeds;
 * failures and exceptions are ignored.
 */
package im.yixin.qiye.module.recent;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.nim.NimKit;

final class RecentRefreshCallback implements RequestCallback<Void> {
    @Override
    public void onSuccess(Void param) {
        RecentContact recentContact = RecentManager.Holder.instance.findRecent(NimKit.getAccount());
        // When no entry is found there is nothing to re-sort.
        if (recentContact != null) {
            RecentManager.refreshSortTime(recentContact);
        }
    }

    @Override
    public void onFailed(int code) {
    }

    @Override
    public void onException(Throwable exception) {
    }
}
