/*
 * Generates random UUIDs as 32-character hex strings with the dashes stripped.
 */
package im.yixin.b.qiye.common.util;

import java.util.UUID;

/**
 * UUID 生成工具
 */
public final class UuidUtils {

    static int counter = 0;

    /**
     * 获取唯一序列号
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

}
