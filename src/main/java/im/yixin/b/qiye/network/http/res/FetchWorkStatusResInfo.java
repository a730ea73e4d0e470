/*
 * Holds a WorkStatus object and a boolean canChange flag, each with its own accessor.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.workstatus.WorkStatus;
import java.io.Serializable;

public class FetchWorkStatusResInfo implements Serializable {

    private WorkStatus status;

    public WorkStatus getStatus() {
        return status;
    }

    public void setStatus(WorkStatus status) {
        this.status = status;
    }

    private boolean canChange;

    /**
     * The getter is canChange(), not a bean-style isCanChange(); the flag reads false until set.
     */
    public boolean canChange() {
        return canChange;
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }
}
