/*
 * Holds a list of Contact models under contacts; getContacts returns the stored list itself, or
 * null if never set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.contact.model.Contact;
import java.io.Serializable;
import java.util.List;

public class GetBetchUserInfoListResInfo implements Serializable {

    private List<Contact> contacts;

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
