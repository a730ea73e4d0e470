package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response;

import java.io.Serializable;

/**
 * Byte range already received for a transmit id, as "start-end".
 */
public class GetUploadedFileRangeResInfo implements Serializable {

    private static final long serialVersionUID = 6265779008766210759L;

    private String range;

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
