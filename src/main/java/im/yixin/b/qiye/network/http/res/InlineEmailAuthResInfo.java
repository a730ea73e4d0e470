package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.network.http.policy.NetEaseEmailAuthInfo;

/**
 * The mail session the app server hands out for a bound company mailbox: domain, sid and cookie,
 * the same session the mail-server transactions send.
 */
public class InlineEmailAuthResInfo extends NetEaseEmailAuthInfo {
}
