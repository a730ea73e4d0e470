package im.yixin.b.qiye.network.http.policy;

import java.io.Serializable;

/**
 * One parsed server reply: its code, its message and the body built from its result.
 */
public class BaseResult<T> implements Serializable {

    private int code;

    private String msg;

    private T body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
