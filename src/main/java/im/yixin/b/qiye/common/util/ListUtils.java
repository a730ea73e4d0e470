/*
 * Null-tolerant checks on collections and list indices; isInRange and isIndexValid give the same
 * answer as isValidIndex.
 */
package im.yixin.b.qiye.common.util;

import java.util.Collection;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * A null list is never valid; for a list of size 3, only 0, 1 and 2 pass.
     */
    public static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isInRange(List<?> list, int index) {
        return isValidIndex(list, index);
    }

    public static boolean isIndexValid(List<?> list, int index) {
        return isValidIndex(list, index);
    }
}
