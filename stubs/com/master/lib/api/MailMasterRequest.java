// Stand-in for the mail app SDK's request (com.master.lib.api, not served by any registry): what
// the app asks the mail app to do (type: 1 bind, 2 write, 3 read) for which mail account.
package com.master.lib.api;

public class MailMasterRequest {
    public int type;
    public String account;
}
