package im.yixin.b.qiye.model.dao.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import im.yixin.b.qiye.model.core.UserSession;

/**
 * Stores FNPreferences entries in SharedPreferences: one preferences file per table name
 * (FNPreferences.getTabName()), the entry's kName as key.
 */
final class FNPreferencesDao {

    private FNPreferencesDao() {
    }

    private static SharedPreferences prefs(FNPreferences p) {
        return UserSession.getContext().getSharedPreferences(p.getTabName(), Context.MODE_PRIVATE);
    }

    static void put(FNPreferences p, Object val) {
        SharedPreferences.Editor editor = prefs(p).edit();
        if (val == null) {
            editor.remove(p.kName);
        } else {
            switch (p.mType) {
                case INT:
                    editor.putInt(p.kName, ((Number) val).intValue());
                    break;
                case LONG:
                    editor.putLong(p.kName, ((Number) val).longValue());
                    break;
                case FLOAT:
                    editor.putFloat(p.kName, ((Number) val).floatValue());
                    break;
                case BOOLEAN:
                    editor.putBoolean(p.kName, (Boolean) val);
                    break;
                default:
                    editor.putString(p.kName, String.valueOf(val));
                    break;
            }
        }
        editor.apply();
    }

    static int getInt(FNPreferences p, int defaultValue) {
        return prefs(p).getInt(p.kName, defaultValue);
    }

    static float getFloat(FNPreferences p, float defaultValue) {
        return prefs(p).getFloat(p.kName, defaultValue);
    }

    static long getLong(FNPreferences p, long defaultValue) {
        return prefs(p).getLong(p.kName, defaultValue);
    }

    static String getString(FNPreferences p, String defaultValue) {
        return prefs(p).getString(p.kName, defaultValue);
    }

    static boolean getBoolean(FNPreferences p, boolean defaultValue) {
        return prefs(p).getBoolean(p.kName, defaultValue);
    }
}
