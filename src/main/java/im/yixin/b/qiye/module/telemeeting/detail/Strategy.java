/*
 * Contract each detail fragment meets, so callers can push conference updates, read its state and
 * reset it.
 */
package im.yixin.b.qiye.module.telemeeting.detail;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;

public interface Strategy {

    void changeUi(TelBookConferenceResInfo conference);

    StateFlag getState();

    void reset(TelBookConferenceResInfo conferece);
}
