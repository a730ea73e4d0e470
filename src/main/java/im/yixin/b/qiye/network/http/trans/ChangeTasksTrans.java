/*
 * Updates a to-do task by sending the Task object itself as the request. The reply is parsed back
 * into a Task, and getCmd returns UPDATE_TASKS.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 修改待办
 *
 */
public class ChangeTasksTrans extends FNHttpsTrans {
    /**
     * Task is used both as the request stored here and as the target class in decode, so it has to
     * fit both the JSON sent and the JSON received.
     */
    public ChangeTasksTrans(Task reqinfo) {
        super(2000, 2132);
        this.setReqData(reqinfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());

    }

    @Override
    public Object decode(String result) throws AuthException {

        return this.buildJsonToContactObj(result, Task.class);
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public int getCmd() {
        return FNHttpsPolicy.CMD.UPDATE_TASKS;
    }
}
