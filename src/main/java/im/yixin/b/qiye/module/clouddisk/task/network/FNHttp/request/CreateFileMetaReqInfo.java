package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

/**
 * Creates a file or directory entry in a group. With overwrite off, a name clash is answered with error 20108.
 */
public class CreateFileMetaReqInfo extends FileMetaReqInfo {

    private static final long serialVersionUID = 5496089987200455931L;

    private boolean dir;

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }
}
