package im.yixin.b.qiye.common.codes;

/**
 * The company's file expiry setting (days) as the file messages use it: fileExpireDays is the
 * expiry sent with a file message ("et"), fileSceneExpireDays the value given to the NOS file scene
 * (0 for never, otherwise one day more than the expiry).
 */
public final class NotifyIds {

    public static int fileSceneExpireDays;

    public static int fileExpireDays;

    private NotifyIds() {
    }
}
