/*
 * Value kinds a preference constant declares for its stored entry.
 */
package im.yixin.b.qiye.model.dao.preferences;

public enum FNPreferenceType {
    INT, LONG, FLOAT, BOOLEAN, STRING
}
