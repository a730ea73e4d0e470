package im.yixin.b.qiye.module.webview;

import java.io.Serializable;

/**
 * One call from the page through the JS bridge: its JSON-RPC id, the method name and the raw
 * params JSON.
 */
public class JSMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

    public String methodName;

    public String params;

    public JSMessage(int id, String methodName, String params) {
        this.id = id;
        this.methodName = methodName;
        this.params = params;
    }
}
