// Stand-in for an internal class of Meizu push (the SDK is not served): reads a system property.
package com.meizu.cloud.pushsdk.b;

import java.lang.reflect.InvocationTargetException;

public class i {

    /** The value of system property key, "" when unset or unreadable. */
    public static String a(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value != null ? value.toString() : "";
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return "";
        }
    }
}
