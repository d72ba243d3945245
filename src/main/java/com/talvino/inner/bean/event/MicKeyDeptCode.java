/*
 * Holds five int department codes as constants; the class has no fields or methods.
 */
package com.talvino.inner.bean.event;

public class MicKeyDeptCode {

    public static final int DEPT_FT = 1;

    public static final int DEPT_XYZ = 2;

    public static final int DEPT_ABIZ = 3;

    public static final int DEPT_OTHER = 99;

    public static final int DEPT_MIC = 0;
}
