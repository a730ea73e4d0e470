/*
 * Contract for anything listed as a contact: an id, one of the Type codes, and display, real and
 * nick names.
 */
package im.yixin.b.qiye.module.contact;

import java.io.Serializable;

public interface IContact extends Serializable{
    public interface Type {
        int Contact = 1;
        int Team = 2;
        int TeamMember = 3;
        int RecentContact = 4;
    }

    String getContactId();

    int getContactType();

    String getDisplayName();

    String getRealName();

    String getNickName();
}
