/*
 * Request body for fetching departments: the company id string and a long timetag, which is 0 when
 * never set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetDepartmentReqInfo implements Serializable {

    private String companyId;
    private long timetag;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }
}
