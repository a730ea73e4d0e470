/*
 * Announces an upload of the given size for a group and returns the last path segment of the reply
 * text.
 */
package im.yixin.b.qiye.module.clouddisk.task.network;

import android.text.TextUtils;

import im.yixin.b.qiye.module.clouddisk.CloudDiskConstants;
import im.yixin.b.qiye.module.clouddisk.task.network.base.FormPostHttpRequest;

public class MyStartUploadTask extends FormPostHttpRequest<String> {
    private static final String NAME_GROUP_ID = "groupId";

    private static final String NAME_FILE_SIZE = "fileSize";

    public MyStartUploadTask(String groupId, long fileSize) {
        super(CloudDiskConstants.APIS.BASE_PATH_FILE_START_UPLOAD,
                CloudDiskConstants.METHOD.METHOD_START_UPLOAD,
                NAME_GROUP_ID, groupId, NAME_FILE_SIZE, fileSize);
    }

    // 返回响应内容中最后一个 "/" 之后的部分
    @Override
    protected String handleResponse(String content) throws Exception {
        // An empty or null reply returns null. For "a/b/xyz" the result is "xyz"; with no slash,
        // lastIndexOf gives -1, so the whole text is returned.
        if (!TextUtils.isEmpty(content)) {
            return content.substring(content.lastIndexOf("/") + 1);
        }
        return null;
    }
}
