/*
 * Wraps a list of CompanyItem entries under the field name companys, spelled as it stands; null
 * until set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.work.model.CompanyItem;
import java.io.Serializable;
import java.util.List;

public class GetAppListResInfo implements Serializable {

    private List<CompanyItem> companys;

    public List<CompanyItem> getCompanys() {
        return companys;
    }

    public void setCompanys(List<CompanyItem> companys) {
        this.companys = companys;
    }
}
