/*
 * Wraps an Email as an IContact whose id is the mail id as a string. The contact type is always 0,
 * the real name is empty, and the nick and display names are null.
 */
package im.yixin.b.qiye.module.work.email;

import im.yixin.b.qiye.module.contact.IContact;

public class EmailItem implements IContact{

    private Email email;

    public EmailItem(Email email) {
        this.email = email;
    }

    @Override
    public String getContactId() {
        return ""+email.getMid();
    }


    @Override
    public int getContactType() {
        return 0;
    }

    @Override
    public String getRealName() {
        return "";
    }

    @Override
    public String getNickName() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    public Email getEmail() {
        return email;
    }
}
