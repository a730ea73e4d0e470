package im.yixin.b.qiye.network.http.trans.base;

import im.yixin.b.qiye.common.exception.AuthException;

import java.net.URL;
import java.util.HashMap;

/**
 * Http策略接口，规定Http请求如何把业务数据转换为网络数据，以及把网络数据转换为业务数据的规定
 */
public interface IHttpPolicy {

    /**
     * 获取指令
     *
     * @return cmd 具体参数说明，参照具体实现类
     */
    public int getCmd();

    /**
     * 获得URL, 必须实现
     */
    public URL getURL();

    /**
     * 扩展参数属性
     */
    public HashMap<String, String> getPropertys();

    /**
     * 编码请求body
     */
    public Object encode();

    /**
     * 解码响应body
     *
     * @param body 接收到的HTTP的响应body
     */
    public Object decode(Object body) throws AuthException;
}
