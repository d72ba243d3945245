/*
 * Pairs a name with a reflected Method; both are fixed at construction and are only read
 * afterwards.
 */
package com.zennoza.tm.tminner.utility.logback;

import java.lang.reflect.Method;

/**
 * A named public method (in place of java.beans.MethodDescriptor).
 */
public class MethodDescriptor {
    private final String name;
    private final Method method;

    public MethodDescriptor(String name, Method method) {
        this.name = name;
        this.method = method;
    }

    public String getName() {
        return name;
    }

    public Method getMethod() {
        return method;
    }
}
