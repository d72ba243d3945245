/*
 * Builds simple bean descriptors from a class's public methods, including inherited ones.
 * getPropertyDescriptors pairs getX and setX methods under the name decapitalize derives, while
 * getMethodDescriptors wraps every public method under its own name.
 */
package com.zennoza.tm.tminner.utility.logback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Introspector {
    public static String decapitalize(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }

        // Only the first character is lowercased, so URL becomes uRL and Name becomes name.
        String result = name.substring(0, 1).toLowerCase();
        if (name.length() > 1) {
            result = result + name.substring(1);
        }

        return result;
    }

    public static MethodDescriptor[] getMethodDescriptors(Class<?> beanClass) {
        List<MethodDescriptor> list = new ArrayList<MethodDescriptor>();
        for (Method m : beanClass.getMethods()) {
            list.add(new MethodDescriptor(m.getName(), m));
        }

        return list.toArray(new MethodDescriptor[0]);
    }

    public static PropertyDescriptor[] getPropertyDescriptors(Class<?> beanClass) {

        Map<String, PropertyDescriptor> map = new HashMap<String, PropertyDescriptor>();
        for (Method m : beanClass.getMethods()) {
            String methodName = m.getName();
            // The length check excludes a bare get or set, and isX accessors are not recognised.
            boolean getter = methodName.startsWith("get") && methodName.length() > 3;
            boolean setter = methodName.startsWith("set") && methodName.length() > 3;

            if (getter || setter) {
                String propertyName = decapitalize(methodName.substring(3));
                PropertyDescriptor descriptor = map.get(propertyName);
                if (descriptor == null) {
                    // A descriptor is created for any matching name, even when the parameter count
                    // later rules the method out, so a descriptor can end up with neither
                    // accessor.
                    descriptor = new PropertyDescriptor(propertyName);
                    map.put(propertyName, descriptor);
                }

                Class<?>[] parameterTypes = m.getParameterTypes();
                if (setter) {
                    if (parameterTypes.length == 1) {
                        descriptor.setWriteMethod(m);
                        // The setter's parameter type always wins. It overwrites a type set by a
                        // getter, while the getter below only fills an empty type, so the result
                        // does not depend on method order.
                        descriptor.setPropertyType(parameterTypes[0]);
                    }
                } else if (getter) {
                    if (parameterTypes.length == 0) {
                        descriptor.setReadMethod(m);
                        if (descriptor.getPropertyType() == null) {
                            descriptor.setPropertyType(m.getReturnType());
                        }
                    }
                }

            }

        }
        // The order follows the HashMap and is unspecified.
        return map.values().toArray(new PropertyDescriptor[0]);
    }

}
