package im.yixin.b.qiye.common.codes;

/**
 * The company's file expiry setting (days) as the file messages use it: idSecondary is the
 * expiry sent with a file message ("et"), idPrimary the value given to the NOS file scene
 * (0 for never, otherwise one day more than the expiry).
 */
public final class NotifyIds {

    public static int idPrimary;

    public static int idSecondary;

    private NotifyIds() {
    }
}
