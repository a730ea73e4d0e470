/*
 * Serializable type with no fields, so an instance carries no values.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetCompanyInfoResInfo implements Serializable {
}
