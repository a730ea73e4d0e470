package im.yixin.b.qiye.common.server;

/**
 * The server environment the app talks to: REL (release) or TEST.
 */
public enum ServerEnv {
    REL,
    TEST
}
