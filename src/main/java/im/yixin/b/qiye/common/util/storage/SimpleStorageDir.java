/*
 * Fixed directory spec pairing a folder name with storage type 0. getType therefore always returns
 * 0, so StoragePaths places every such folder under the external cache directory's parent.
 */
package im.yixin.b.qiye.common.util.storage;

import im.yixin.b.qiye.common.util.storage.spec.StorageDirSpec;

public final class SimpleStorageDir implements StorageDirSpec {
    private String name;
    private int type;

    public SimpleStorageDir(String name) {
        this.name = name;
        // 类型0: 外部缓存目录的上级目录
        this.type = 0;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int getType() {
        return type;
    }
}
