/*
 * Holds a single long companyId, which reads 0 until setCompanyId stores a value.
 */
package im.yixin.b.qiye.network.http.req.tel;

import java.io.Serializable;

public class TelMyReqInfo implements Serializable {

    private long companyId;

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
}
