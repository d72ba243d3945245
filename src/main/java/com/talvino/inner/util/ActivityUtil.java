/*
 * Switches status bar icons between dark and light through vendor-only APIs reached by reflection,
 * with one method for Flyme and one for MIUI. Each returns true only when every reflective step
 * succeeds, and a null window returns false. Callers can try both and fall back to another
 * approach when both return false.
 */
package com.talvino.inner.util;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏浅色模式(深色图标), 分别用魅族 Flyme 和小米 MIUI 的系统接口.
 * 不是对应系统时反射失败, 返回 false, 不做任何修改.
 */
public class ActivityUtil {

    /**
     * 魅族: WindowManager.LayoutParams 的 meizuFlags 字段
     */
    public static boolean flymeSetStatusBarLightMode(Window window, boolean dark, int colorRes) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static constant, so it is read with a null instance.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Sets or clears only that bit, leaving the other vendor flags untouched.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the modified params back to the window is what applies the change.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                // 不是魅族系统
            }
        }
        return result;
    }

    /**
     * 小米: Window.setExtraFlags 与 MiuiWindowManager$LayoutParams 的 EXTRA_FLAG_STATUS_BAR_DARK_MODE
     */
    public static boolean mIUISetStatusBarLightMode(Window window, boolean dark, int colorRes) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // Static field, so the object passed to getInt is ignored.
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // setExtraFlags(flags, mask) changes only the bits in the mask, so passing the
                    // flag twice sets it and passing 0 with it clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                // 不是小米系统
            }
        }
        return result;
    }
}
