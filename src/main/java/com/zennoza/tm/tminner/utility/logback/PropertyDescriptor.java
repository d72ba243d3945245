/*
 * Holds one bean property. The name is fixed at construction, while the getter, setter and type
 * are filled in later through setters and stay null until then. ReflectionUtil treats a null
 * getter as not readable and a null setter as not writable.
 */
package com.zennoza.tm.tminner.utility.logback;

import java.lang.reflect.Method;

/**
 * Bean property: its name, getter, setter and type (in place of java.beans.PropertyDescriptor).
 */
public class PropertyDescriptor {
    private final String name;
    private Method readMethod;
    private Method writeMethod;
    private Class<?> propertyType;

    public PropertyDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Method getReadMethod() {
        return readMethod;
    }

    public void setReadMethod(Method readMethod) {
        this.readMethod = readMethod;
    }

    public Method getWriteMethod() {
        return writeMethod;
    }

    public void setWriteMethod(Method writeMethod) {
        this.writeMethod = writeMethod;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }
}
