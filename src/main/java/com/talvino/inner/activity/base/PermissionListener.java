/*
 * Callback contract for permissions: already granted, rationale with message and request code, and
 * the raw request result.
 */
package com.talvino.inner.activity.base;

public interface PermissionListener {
    /**
     * 已经授权了
     */
    void hasPermission();

    /**
     * 被拒绝 - 不再提醒
     */
    void showPermissionRationale(String supportMsg, int requestCode);

    /**
     * 授权结果
     */
    void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);


}
