/*
 * Turns a byte count into a short size label in binary units: bytes as they are, kilobytes as a
 * whole number, megabytes with one decimal and gigabytes with two. Also holds two static lists of
 * media items that any code in the process can share.
 */
package im.yixin.b.qiye.common.image;

import im.yixin.qiye.common.media.picker.model.MediaItem;

import java.math.BigDecimal;
import java.util.List;

public final class FileSizeFormatter {
    public static String formatFileSize(long size) {
        if (size <= 0L) {
            return "0B";
        } else if (size < 1024L) {
            return size + "B";
        } else if (size >= 1024L && size < 1048576L) {
            BigDecimal decimal = new BigDecimal(size / 1024.0D);
            // Rounds half up. For example, 1536 gives "2K" and 1,572,864 gives "1.5M".
            return (int)decimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue() + "K";
        } else if (size >= 1048576L && size < 1073741824L) {
            BigDecimal decimal = new BigDecimal(size / 1048576.0D);
            return decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "M";
        } else {
            BigDecimal decimal = new BigDecimal(size / 1.073741824E9D);
            return decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "GB";
        }
    }
    
    /**
     * Static and not set here, so both start as null and every caller reads and replaces the same
     * two lists.
     */
    public static List<MediaItem> availableImages;
    public static List<MediaItem> pickedImages;
}
