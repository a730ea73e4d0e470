package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * The result type of replies whose result carries nothing the app reads; FNHttpsParser keeps an empty instance.
 */
public class NoResInfo implements Serializable {
}
