/*
 * Calls a public no-argument method by name on an object through reflection. It returns null for a
 * null object, an empty name, a missing method or any thrown exception.
 */
package im.yixin.qiye.common.util;

import android.text.TextUtils;

import im.yixin.b.qiye.common.log.LogUtil;

import java.lang.reflect.Method;

/**
 * 基于java的反射调用。
 */

public final class ReflectHelper {
    private static final String TAG = "reflect";

    /**
     * 反射调用不带参数的方法
     */
    public static Object callMethodByName(Object obj, String methodName) {
        if (obj == null || TextUtils.isEmpty(methodName)) {
            return null;
        }

        Class<?> clazz = obj.getClass();
        try {
            // getMethod finds only public methods, inherited ones included; a void method also
            // yields null from invoke.
            Method method = clazz.getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(obj);
        } catch (NoSuchMethodException e) {
            LogUtil.logTrace(TAG, "method " + methodName + " not found in " + obj.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
