/*
 * Holds a list of FrequenResItem entries, each carrying a guid, an int state and a long
 * updateTime. Items compare by updateTime alone, so Collections.sort puts the oldest time first.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class GetFrequentUserListResInfo implements Serializable {

    private List<FrequenResItem> items;

    public List<FrequenResItem> getItems() {
        return items;
    }

    public void setItems(List<FrequenResItem> items) {
        this.items = items;
    }

    public static class FrequenResItem implements Serializable, Comparable<FrequenResItem> {

        private String guid;
        private int state;
        private long updateTime;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        @Override
        public int compareTo(FrequenResItem o) {
            // Compares with < and == instead of subtracting, so large long values cannot overflow
            // an int result; times 5 and 9 give -1, and equal times give 0 whatever the guids.
            return updateTime < o.updateTime ? -1 : (updateTime == o.updateTime ? 0 : 1);
        }
    }
}
