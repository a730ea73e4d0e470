/*
 * Builds cloud-disk storage request URLs. It picks the release or test storage prefix from the
 * current server environment and appends the module path. It then adds a query string holding the
 * method name and key/value params, with values URL-encoded either by appendParam or inline.
 */
package im.yixin.b.qiye.module.clouddisk.util.network;

import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.common.server.ServerConfig;
import im.yixin.b.qiye.common.server.ServerEnv;

import java.net.URLEncoder;

public class NetworkUtils {

    public static String constructRequestUrl(String moduleName,String method,Object[] params){
    	StringBuilder requestUrl = new StringBuilder();
    	String urlPrefix=(ServerConfig.getCurrentEnv().equals(ServerEnv.REL) ? CloudDiskConstants.APIS.SERVER_URL + "storage/"
                : "https://drive-test.example/storage/");
    	requestUrl.append(urlPrefix);
    	requestUrl.append(moduleName);
    	// The '?' is added only when something will follow; with no method and no params the URL
    	// ends at the module name.
    	if (method != null || (params != null && params.length > 0)) {
			requestUrl.append("?");
    	}
    	if (method != null){
    		appendParam(requestUrl, CloudDiskConstants.APIS.NAME_METHOD_PARAM, method);
    	}
    	if (params != null){
    		// params holds key/value pairs; pairs with a null value are skipped
    		for(int i = 0; i < params.length;i += 2){
    			// params must have an even length, or the last key throws
    			// ArrayIndexOutOfBoundsException here. Like method, these values are
    			// URL-encoded; the keys are not.
    			if(params[i+1] != null){
    				requestUrl.append("&");
    				requestUrl.append(params[i].toString());
        			requestUrl.append("=");
        			requestUrl.append(URLEncoder.encode(params[i + 1].toString()));
    			}
    		}
    	}
    	return requestUrl.toString();
    }
    /**
     * Turns any value into text, and null becomes "null" through String.valueOf. It appends
     * key=encodedValue with no separator, so the caller supplies any '&' or '?'.
     */
    public static void appendParam(StringBuilder sb, String key, Object value) {
        String s;
        if (value instanceof String) {
            s = (String) value;
        } else if (value instanceof Number) {
            s = ((Number) value).toString();
        } else {
            s = String.valueOf(value);
        }
        sb.append(key).append("=").append(URLEncoder.encode(s));
    }
}
