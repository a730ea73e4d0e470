// Stand-in for the mail app SDK's factory (com.master.lib.api, not served by any registry).
package com.master.lib.api;

public final class MailMasterApiFactory {
    private static final MailMasterApi API = new MailMasterApi();

    private MailMasterApiFactory() {
    }

    public static MailMasterApi getApi() {
        return API;
    }
}
