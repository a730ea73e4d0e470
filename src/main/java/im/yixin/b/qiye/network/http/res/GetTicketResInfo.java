/*
 * Holds one String, ticket, with a plain getter and setter and no checks.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetTicketResInfo implements Serializable {

    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
