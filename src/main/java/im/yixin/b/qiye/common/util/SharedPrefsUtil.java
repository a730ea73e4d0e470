/*
 * Writes single typed values to, and reads them from, a named private SharedPreferences file. Each
 * put method gets a fresh Editor through getEditor, stores one key and commits synchronously,
 * returning commit's result. Any exception, or a missing preferences object, becomes false
 * instead. getValue reads the whole file through getAll and looks the key up in that map.
 */
package im.yixin.b.qiye.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences文件操作的工具类, 此类的put方法均含有try-catch结构
 * 所有put方法，若操作出现异常，则返回false; getValue取不到值时返回null
 */
public final class SharedPrefsUtil {

    /**
     * A null Boolean fails when it is unboxed for Editor.putBoolean; that exception is caught and
     * false is returned.
     */
    public static boolean putBoolean(Context context, String xmlFile, String key, Boolean value) {
        SharedPreferences.Editor editor = getEditor(context, xmlFile);
        if (editor == null) {
            return false;
        }

        try {
            editor = editor.putBoolean(key, value);
            if (editor != null) {
                // commit writes to disk before it returns, so the boolean reports whether the
                // write succeeded.
                return editor.commit();
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }
    }

    /**
     * A null value is passed to Editor.putString, which treats it as removing the key.
     */
    public static boolean putString(Context context, String xmlFile, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context, xmlFile);
        if (editor == null) {
            return false;
        }

        try {
            editor = editor.putString(key, value);
            if (editor != null) {
                return editor.commit();
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }
    }

    public static boolean putInt(Context context, String xmlFile, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context, xmlFile);
        if (editor == null) {
            return false;
        }

        try {
            editor = editor.putInt(key, value);
            if (editor != null) {
                return editor.commit();
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }
    }

    public static boolean putLong(Context context, String xmlFile, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context, xmlFile);
        if (editor == null) {
            return false;
        }

        try {
            editor = editor.putLong(key, value);
            if (editor != null) {
                return editor.commit();
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }
    }

    public static boolean putFloat(Context context, String xmlFile, String key, float value) {
        SharedPreferences.Editor editor = getEditor(context, xmlFile);
        if (editor == null) {
            return false;
        }

        try {
            editor = editor.putFloat(key, value);
            if (editor != null) {
                return editor.commit();
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (editor != null) {
                editor.clear();
            }
        }
    }

    /**
     * Returns the stored boxed type (Boolean, String, Integer, Long or Float), so callers must
     * cast it. It gives null when the file is empty or the key is absent.
     */
    public static Object getValue(Context context, String xmlFile, String key) {
        SharedPreferences pre = context.getSharedPreferences(xmlFile,
                Context.MODE_PRIVATE);
        if (pre != null) {
            Map<String, ?> perferenceMap = pre.getAll();
            if (!perferenceMap.isEmpty()) {
                return perferenceMap.get(key);
            }
        }
        return null;
    }

    /**
     * MODE_PRIVATE limits the file to this app; the null check means edit is only called on a
     * preferences object that exists.
     */
    private static SharedPreferences.Editor getEditor(Context context,
                                                      String xmlFile) {

        SharedPreferences pre = context.getSharedPreferences(xmlFile,
                Context.MODE_PRIVATE);

        if (pre == null) {
            return null;
        }

        return pre.edit();
    }
}
