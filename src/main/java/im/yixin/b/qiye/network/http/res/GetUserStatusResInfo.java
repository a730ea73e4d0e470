/*
 * Holds an int type, a uid String and a nested Value object that wraps one int status, so the
 * status is read as getValue().getStatus(). That call throws if value was never set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetUserStatusResInfo implements Serializable {

    private int type;
    private String uid;
    private Value value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    /**
     * Value implements Serializable as well, since Java serialization of the enclosing object
     * needs every non-transient field to be serializable.
     */
    public static class Value implements Serializable {

        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
