/*
 * Holds a list of RemarkItem entries, each a guid with its remark text and a long updateTime.
 * RemarkItem orders by updateTime only, ascending, so two items with different remarks but the
 * same time compare as equal.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class GetRemarkResInfo implements Serializable {

    private List<RemarkItem> items;

    public List<RemarkItem> getItems() {
        return items;
    }

    public void setItems(List<RemarkItem> items) {
        this.items = items;
    }

    public static class RemarkItem implements Serializable, Comparable<RemarkItem> {

        private String guid;
        private String remark;
        private long updateTime;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        @Override
        public int compareTo(RemarkItem o) {
            // Explicit comparison avoids the overflow that subtracting longs into an int could
            // cause; times 12 and 7 give 1.
            return updateTime < o.updateTime ? -1 : (updateTime == o.updateTime ? 0 : 1);
        }
    }
}
