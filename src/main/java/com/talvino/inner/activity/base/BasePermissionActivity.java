/*
 * Activity base that adds runtime-permission handling on top of BaseActivity. lacksPermission(s)
 * decides whether a request is needed, and reqPermission(s) either asks the system or calls
 * hasPermission() directly when nothing is missing. The system's answer comes back through
 * onRequestPermissionsResult and is passed on to requestPermissionsResult. Below API 23, the
 * camera permission is probed by actually opening the camera, and a helper opens a settings screen
 * so the user can grant permissions there.
 */
package com.talvino.inner.activity.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talvino.inner.biz.BasePresenter;

public abstract class BasePermissionActivity<V extends BasePresenter> extends BaseActivity<V> implements PermissionListener {

    /**
     * 判断是否缺少某些权限
     * @param permissions 权限列表
     */
    public boolean lacksPermissions(String[] permissions){
        // Stops at the first missing permission; an empty array returns false, so reqPermissions
        // then calls hasPermission() without asking the system.
        for (String permission : permissions){
            if (lacksPermission(permission)){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断该权限是否需要申请
     */
    public boolean lacksPermission(String permission){
        if (Manifest.permission.CALL_PHONE.equals(permission)){
            return ContextCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_DENIED;
        }

        // Android 6.0以下的做法
        if (android.os.Build.VERSION.SDK_INT < 23 && Manifest.permission.CAMERA.equals(permission)) {
            Camera camera = null;
            try {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
            } catch (Exception e) {
                // Releases the camera on the failure path so a partly opened camera is not left
                // held.
                if (camera != null) {
                    camera.release();
                }
                return true;
            }
            if (camera != null) {
                try {
                    // A failed release is only printed; the permission is still reported as
                    // present.
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
       return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    public void reqPermissions(String[] permissions, int requestCode){
        if (lacksPermissions(permissions)){
            // The full array, including permissions already granted, is passed to the request; the
            // answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }else {
            // No request is made, so hasPermission() runs at once and onRequestPermissionsResult
            // is not called.
            hasPermission();
        }
    }

    public void reqPermission(String permission, int requestCode){
        if (lacksPermission(permission)){
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }else {
            hasPermission();
        }
    }

    /**
     * The empty default shows no rationale unless a subclass overrides it.
     */
    public @Override void showPermissionRationale(String permission, int requestCode) {
    }

    /** 跳到手机权限设置界面 **/
    public void jumpToPermissionSetting(Activity context) {
        // When the model string matches, a toast is shown and general settings are opened; the
        // app-details screen is used only if that fails or the model does not match.
        if (Build.MODEL.contains("HUAWEI")) {
            //华为机型
            boolean result = goToHWPermissionSetting(context);
            if (result) {
                return;
            }
        }
        // The package name is hard-coded, so the details screen opens for that package whatever
        // the running application id is.
        Uri packageURI = Uri.parse("package:com.talvino.inner");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        context.startActivity(intent);
    }


    private boolean goToHWPermissionSetting(Activity context) {
        try {
            // The toast tells the user the menu path to the permission manager, since the general
            // settings screen opened next does not go to it directly.
            Toast toast = Toast.makeText(context, "请到设置->隐私和安全->权限管理中打开权限", Toast.LENGTH_LONG);
            toast.show();
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false makes jumpToPermissionSetting fall back to the app-details screen.
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first, then the same arguments are passed on unchanged.
        requestPermissionsResult(requestCode, permissions, grantResults);
    }
}
