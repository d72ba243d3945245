package com.talvino.inner.constant;

/**
 * Description: 权限常量
 */
public class PermissionCode {

    /*运行权限：拍照*/
    public static final int PERMISSION_CAMERA = 100;
    /*运行权限：录音*/
    public static final int PERMISSION_RECORDER = 101;
    /*运行权限：文件和设备信息*/
    public static final int PERMISSION_STORAGE_DEVICE = 102;
    /*运行权限：存储空间权限*/
    public static final int PERMISSION_STORAGE = 103;
    /*运行权限：设备信息权限*/
    public static final int PERMISSION_DEVICE = 104;
    /*运行权限：通话权限*/
    public static final int PERMISSION_CALL = 105;
    /*运行权限：本地媒体文件*/
    public static final int PERMISSION_LOCAL = 106;
    /*运行权限：录音权限*/
    public static final int PERMISSION_AUDIO = 107;
    /*运行权限：RTC 相机权限*/
    public static final int PERMISSION_RTC_CAMERA = 108;

}
