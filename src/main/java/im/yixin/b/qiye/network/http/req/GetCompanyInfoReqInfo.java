/*
 * An empty serializable request body with no fields to send.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetCompanyInfoReqInfo implements Serializable {
}
