package im.yixin.b.qiye.common.util.storage;

/**
 * The folders under ExternalStorage's root, each a sub path ending in a separator so a
 * relative file name can be appended directly.
 */
public enum StorageType2 {
    TYPE_AUDIO("audio/"),
    TYPE_IMAGE("image/"),
    TYPE_THUMB_IMAGE("thumb/"),
    TYPE_FILE("file/"),
    TYPE_TEMP("temp/");

    public final Dir dir;

    StorageType2(String subPath) {
        this.dir = new Dir(subPath);
    }

    public static final class Dir {
        public final String subPath;

        Dir(String subPath) {
            this.subPath = subPath;
        }
    }
}
