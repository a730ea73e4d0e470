package im.yixin.b.qiye.network.http.trans.base;

/**
 * Base of the cloud-disk transactions. They travel to the app server like every other
 * FNHttpsTrans (same cmd query, same encryption); their replies are parsed by the cloud-disk
 * ResponseParser.
 */
@SuppressWarnings("serial")
public abstract class CloudDiskHttpsTrans extends FNHttpsTrans {

    public CloudDiskHttpsTrans(int what, int action) {
        super(what, action);
    }
}
