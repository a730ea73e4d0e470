package im.yixin.b.qiye.common.util.storage.spec;

/**
 * 目录规范
 */
public interface StorageDirSpec {

    /**
     * 获取目录名
     */
    String getName();

    /**
     * 获取目录类型
     */
    int getType();
}
