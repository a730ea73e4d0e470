package im.yixin.b.qiye.common.server;

/**
 * What kind of build this is. This build is a release build: the IM SDK keeps its own server
 * addresses and no fixed test address is configured.
 */
public class EnvHolder {

    private static final boolean RELEASE_BUILD = true;

    public static boolean isReleaseBuild() {
        return RELEASE_BUILD;
    }
}
