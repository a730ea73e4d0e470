package im.yixin.b.qiye.module.favor.model;

import java.io.Serializable;

/**
 * Content of a text favor: the message text, stored as JSON like the other favor contents.
 */
public class TextAttach implements Serializable {

    private static final long serialVersionUID = 5035279473474766180L;

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
