package im.yixin.b.qiye.module.teamsns.protocol;

/**
 * Field names of the JSON payloads the app builds and reads (shared links, merged-message
 * contents).
 */
public interface JSONKey {
    String TITLE = "title";
    String DESC = "desc";
    String IMG = "img";
    String URL = "url";
    String NAME = "name";
    String FILENAME = "filename";
    String SIZE = "size";
    /**
     * Creation time of a file, the value of a message's "ct" extension.
     */
    String FILE_CREATE_TIME = "ct";
    /**
     * Expiry of a file, the value of a message's "et" extension.
     */
    String FILE_EXPIRE = "et";
}
