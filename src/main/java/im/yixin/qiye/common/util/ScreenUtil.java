/*
 * Caches display metrics in public static fields and converts dp to pixels with the cached
 * density. The static initializer fills the cache from the session's application context when the
 * class loads. refreshScreenMetrics reloads it, and the width and height getters reload it while
 * their value is still 0. Status bar, navigation bar and action bar heights come from system or
 * app dimension resources, partly through reflection. The status bar and action bar values are
 * cached after their first nonzero read.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ScreenUtil {

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int shortSide = 0;
    public static int longSide = 0;
    public static float density = 0;
    public static float scaledDensity = 0;
    public static float xdpi = 0;
    public static float ydpi = 0;
    public static int densityDpi = 0;
    public static int scaledShortSide = 0;
    public static int statusBarHeight = 0;
    public static int navigationBarHeight = 0;
    public static float actionBarHeight = 0;

    /**
     * Fraction of the short side that getScaledShortSide returns.
     */
    private static double scaleRatio = 0.85;

    static {
        initScreenMetrics(UserSession.getContext().getApplicationContext());
    }

    public static int dpToPx(float dp) {
        // Adds 0.5 before truncating in order to round: at density 1.5, 25 dp gives 37.5 + 0.5 =
        // 38 px. Gives 0 for any dp while density is still 0.
        return (int) (dp * density + 0.5f);
    }

    public static int getThirtySpInPx(Context context) {
        return (int) (context.getResources().getDisplayMetrics().scaledDensity * 30 + 0.5f);
    }

    public static int getScaledShortSide() {
        // A 1080 px short side gives 918 px; the result is also stored in scaledShortSide.
        scaledShortSide = (int) (shortSide * scaleRatio);
        return scaledShortSide;
    }

    public static void refreshScreenMetrics(Context context) {
        initScreenMetrics(context);
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            initScreenMetrics(UserSession.getContext().getApplicationContext());
        }
        return screenHeight;
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            initScreenMetrics(UserSession.getContext().getApplicationContext());
        }
        return screenWidth;
    }

    /**
     * 初始化屏幕参数
     */
    private static void initScreenMetrics(final Context context) {
        if (context == null) {
            return;
        }

        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // shortSide and longSide are ordered by size, so they hold whichever dimension is larger.
        shortSide = screenWidth > screenHeight ? screenHeight : screenWidth;
        longSide = screenWidth < screenHeight ? screenHeight : screenWidth;
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
        densityDpi = dm.densityDpi;

        // density is set above before this call because the status bar fallback converts 25 dp
        // with it. Once statusBarHeight is nonzero it is returned unchanged, so a refresh keeps
        // the earlier value.
        statusBarHeight =getStatusBarHeight(context);
        navigationBarHeight = getNavigationBarHeight(context);

        LogUtil.logVerbose("Demo.ScreenUtil", "screenWidth=" + screenWidth + " screenHeight=" + screenHeight + " density=" + density);
    }


    /**
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Reads the framework's internal status_bar_height dimen through reflection; any failure
        // is printed and leaves the value 0.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int dimenId = (Integer) field.get(obj);
                statusBarHeight = context.getResources().getDimensionPixelSize(dimenId);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Falls back to 25 dp when the resource could not be read, which is 50 px at density 2.
        if (statusBarHeight == 0) {
            statusBarHeight = dpToPx(25);
        }

        return statusBarHeight;
    }

    /**
     * 获取navigation bar高度
     *
     * @return navigation bar height
     */
    public static int getNavigationBarHeight(Context context) {
        // Meizu
        String display = getSystemProperty("ro.build.display.id", "");
        // When the build display id contains the vendor marker (matched case-insensitively by the
        // second check), the height comes from that vendor's action button dimen instead of the
        // navigation bar dimen.
        if (!TextUtils.isEmpty(display) && (display.contains("flyme") || display.toLowerCase().contains("flyme"))) {
            return getFlymeActionButtonMinHeight(context);
        }

        // Other
        //判断是否存在navigation bar
        boolean haveNav = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar flag; an id of 0 means the resource
        // is absent, and haveNav stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            haveNav = rs.getBoolean(id);
        }
        // qemu.hw.mainkeys 覆盖系统配置
        String mainKeys = getSystemProperty("qemu.hw.mainkeys", "");
        // The qemu.hw.mainkeys property overrides that flag: 1 means hardware keys and no bar, and
        // 0 forces a bar. Any other value, or null when the property could not be read, keeps the
        // resource flag.
        if ("1".equals(mainKeys)) {
            haveNav = false;
        } else if ("0".equals(mainKeys)) {
            haveNav = true;
        }

        if (haveNav) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        // With no navigation bar, or no height dimen, the result is 0.
        return 0;
    }

    /**
     * 获取系统属性，失败时返回null
     */
    private static String getSystemProperty(String key, String defaultValue) {
        // Calls SystemProperties.get(key, default) reflectively; the class is passed as the
        // receiver because the method is static, and it is ignored for static calls.
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            return (String) get.invoke(clz, key, defaultValue);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        return null;
    }

    /**
     * 获取魅族手机ActionBar高度
     */
    private static int getFlymeActionButtonMinHeight(Context context) {
        int minHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("mz_action_button_min_height");
            // The field value is parsed from its string form into a resource id; any failure
            // leaves 0.
            int dimenId = Integer.parseInt(field.get(obj).toString());
            minHeight = context.getResources().getDimensionPixelSize(dimenId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return minHeight;
    }


    /**
     * 获取屏幕宽度、高度
     */
    @SuppressWarnings("deprecation")
    public static int[] getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the default display's size in pixels straight from the window manager, without
        // touching the cached fields.
        return new int[]{windowManager.getDefaultDisplay().getWidth(),
                windowManager.getDefaultDisplay().getHeight()};
    }

    /**
     * @return 工具栏高度
     */
    public static float getActionBarHeight(Context context) {
        if (actionBarHeight == 0) {
            // Read once from the app's dimension resource and then cached, so later calls ignore
            // the context.
            actionBarHeight = context.getResources().getDimension(R.dimen.action_bar_height);
        }
        return actionBarHeight;
    }


}
