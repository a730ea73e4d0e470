/*
 * Maps each FNPreferences entry to a key in a private preferences file named by its table, writing
 * by the entry's declared type and reading through typed getters. put picks the editor method from
 * p.type, so an entry must be read with the getter of that same type; SharedPreferences throws
 * ClassCastException when a stored value has another type.
 */
package im.yixin.b.qiye.model.dao.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import im.yixin.b.qiye.model.core.UserSession;

/**
 * Stores FNPreferences entries in SharedPreferences: one preferences file per table name
 * (FNPreferences.getTabName()), the entry's key string as key.
 */
final class FNPreferencesDao {

    private FNPreferencesDao() {
    }

    private static SharedPreferences prefs(FNPreferences p) {
        return UserSession.getContext().getSharedPreferences(p.getTabName(), Context.MODE_PRIVATE);
    }

    static void put(FNPreferences p, Object val) {
        SharedPreferences.Editor editor = prefs(p).edit();
        // Null removes the key, so the next get returns the caller's default.
        if (val == null) {
            editor.remove(p.key);
        } else {
            // Numeric types accept any Number, so 5 put for a LONG entry is stored as 5L; a value
            // of another class throws ClassCastException. Types without a case are stored as text.
            switch (p.type) {
                case INT:
                    editor.putInt(p.key, ((Number) val).intValue());
                    break;
                case LONG:
                    editor.putLong(p.key, ((Number) val).longValue());
                    break;
                case FLOAT:
                    editor.putFloat(p.key, ((Number) val).floatValue());
                    break;
                case BOOLEAN:
                    editor.putBoolean(p.key, (Boolean) val);
                    break;
                default:
                    editor.putString(p.key, String.valueOf(val));
                    break;
            }
        }
        // apply updates the in-memory copy at once, writes to disk in the background and reports
        // no failure.
        editor.apply();
    }

    static int getInt(FNPreferences p, int defaultValue) {
        return prefs(p).getInt(p.key, defaultValue);
    }

    static float getFloat(FNPreferences p, float defaultValue) {
        return prefs(p).getFloat(p.key, defaultValue);
    }

    static long getLong(FNPreferences p, long defaultValue) {
        return prefs(p).getLong(p.key, defaultValue);
    }

    static String getString(FNPreferences p, String defaultValue) {
        return prefs(p).getString(p.key, defaultValue);
    }

    static boolean getBoolean(FNPreferences p, boolean defaultValue) {
        return prefs(p).getBoolean(p.key, defaultValue);
    }
}
