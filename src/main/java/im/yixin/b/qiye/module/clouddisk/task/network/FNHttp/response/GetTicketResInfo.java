/*
 * Serializable answer to GetTicketReqInfo that holds only the ticket string, stored and returned
 * unchanged.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import java.io.Serializable;

/**
 * Transfer ticket of a team.
 */
public class GetTicketResInfo implements Serializable {

    private static final long serialVersionUID = 5284767661265936275L;

    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
