/*
 * Callback that receives upload progress as a long value.
 */
package im.yixin.b.qiye.module.clouddisk.task.network;

public interface UploadListener {

    void onUploaded(long progress);
}
