/*
 * Copies the value of each readable property of src into the same-named writable property of dest.
 * Properties are found through Introspector descriptors and their methods are invoked by
 * reflection. The two public methods differ only in whether null values are written. Both print
 * and swallow any reflection failure, so properties already copied before the failure stay set.
 */
package com.zennoza.tm.tminner.utility;

import com.zennoza.tm.tminner.utility.logback.Introspector;
import com.zennoza.tm.tminner.utility.logback.PropertyDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 getter/setter 名称复制属性 (实体之间, 以及 protobuf 到实体)
 */
public class ReflectionUtil {

    private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<Class<?>, Class<?>>();

    static {
        WRAPPERS.put(boolean.class, Boolean.class);
        WRAPPERS.put(byte.class, Byte.class);
        WRAPPERS.put(char.class, Character.class);
        WRAPPERS.put(short.class, Short.class);
        WRAPPERS.put(int.class, Integer.class);
        WRAPPERS.put(long.class, Long.class);
        WRAPPERS.put(float.class, Float.class);
        WRAPPERS.put(double.class, Double.class);
    }

    /**
     * 复制非空属性
     */
    public static void copyProperties(Object src, Object dest) {
        try {
            copy(src, dest, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制全部属性, 包括空值
     */
    public static void copyPropertiesEmpty(Object src, Object dest) {
        try {
            copy(src, dest, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void copy(Object src, Object dest, boolean withEmpty) throws Exception {
        if (src == null || dest == null) {
            return;
        }
        // Source properties are indexed by name so that each target property finds its getter with
        // one lookup.
        Map<String, PropertyDescriptor> srcProperties = new HashMap<String, PropertyDescriptor>();
        for (PropertyDescriptor p : Introspector.getPropertyDescriptors(src.getClass())) {
            if (p.getReadMethod() != null) {
                srcProperties.put(p.getName(), p);
            }
        }
        for (PropertyDescriptor target : Introspector.getPropertyDescriptors(dest.getClass())) {
            if (target.getWriteMethod() == null) {
                continue;
            }
            PropertyDescriptor source = srcProperties.get(target.getName());
            if (source == null) {
                continue;
            }
            Class<?> targetType = target.getWriteMethod().getParameterTypes()[0];
            Class<?> sourceType = source.getReadMethod().getReturnType();
            // Types are compared after boxing, so an int getter can feed an Integer setter and the
            // reverse. An int getter never feeds a long setter, because Long is not assignable
            // from Integer.
            if (!box(targetType).isAssignableFrom(box(sourceType))) {
                continue;
            }
            Object value = source.getReadMethod().invoke(src);
            // Null is never passed to a primitive setter, since Method.invoke would throw for it.
            // Without withEmpty, null values are skipped entirely.
            if (value == null && (!withEmpty || targetType.isPrimitive())) {
                continue;
            }
            target.getWriteMethod().invoke(dest, value);
        }
    }

    private static Class<?> box(Class<?> type) {
        Class<?> wrapper = WRAPPERS.get(type);
        return wrapper == null ? type : wrapper;
    }
}
