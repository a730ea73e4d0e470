/*
 * Parcelable message with what, action and flags codes and a Serializable payload. writeToParcel
 * turns the payload into bytes with Java serialization. The Parcel constructor keeps only those
 * bytes, and getObject deserializes them lazily on first access and caches the result.
 */
package im.yixin.qiye.common.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Remote implements Parcelable {

    /**
     * Set directly by the sender; on a copy read from a Parcel it stays null until getObject fills
     * it.
     */
    public Serializable object;
    public int what;
    public int action;
    /**
     * Serialized payload; filled by writeToParcel or by the Parcel constructor.
     */
    private byte[] data;
    /**
     * Set only from a Parcel; nothing in this class assigns it otherwise.
     */
    private int flags;

    public final Object getObject() {
        // A failed deserialization returns null and leaves object null, so the next call tries
        // again.
        if (object == null && data != null) {
            object = deserialize(data);
        }
        return object;
    }

    @Override
    public String toString() {
        // Leaves out the payload, so logging never triggers deserialization.
        return "A=" + action + " W=" + what + " F=" + flags;
    }

    public Remote() {
        super();
    }

    public Remote(int what, int action) {
        this.what = what;
        this.action = action;
    }

    public static final Parcelable.Creator<Remote> CREATOR = new Parcelable.Creator<Remote>() {

        @Override
        public Remote createFromParcel(Parcel in) {
            return new Remote(in);
        }

        @Override
        public Remote[] newArray(int size) {
            return new Remote[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: what, action, flags, then bytes.
     */
    public Remote(Parcel in) {
        what = in.readInt();
        action = in.readInt();
        flags = in.readInt();
        data = in.createByteArray();
    }

    private static byte[] serialize(Serializable obj) {
        byte[] objectData = null;
        ObjectOutputStream objOutput = null;
        ByteArrayOutputStream byteArrayOutput = null;
        try {
            byteArrayOutput = new ByteArrayOutputStream();
            objOutput = new ObjectOutputStream(byteArrayOutput);
            objOutput.writeObject(obj);
            objectData = byteArrayOutput.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // Serialization errors are rethrown, so a payload holding a non-serializable field
            // makes writeToParcel throw.
            throw new RuntimeException(e);
        } finally {
            try {
                if (objOutput != null) {
                    objOutput.close();
                }
                if (byteArrayOutput != null) {
                    byteArrayOutput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objectData;
    }

    /**
     * Static synchronized, so deserializations of all Remotes run one at a time; any error yields
     * null.
     */
    private static synchronized <T> T deserialize(byte[] objectData) {
        T obj = null;
        if (objectData == null) {
            return null;
        }
        ObjectInputStream objInput = null;
        ByteArrayInputStream byteArrayInput = null;
        try {
            byteArrayInput = new ByteArrayInputStream(objectData);
            objInput = new ObjectInputStream(byteArrayInput);
            @SuppressWarnings("unchecked")
            T tempobj = (T) objInput.readObject();
            obj = tempobj;
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        } finally {
            try {
                if (objInput != null) {
                    objInput.close();
                }
                if (byteArrayInput != null) {
                    byteArrayInput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(what);
        out.writeInt(action);
        out.writeInt(this.flags);
        // The payload is serialized again on every write, so later changes to object are picked
        // up.
        data = serialize(object);
        out.writeByteArray(data);
    }

}
