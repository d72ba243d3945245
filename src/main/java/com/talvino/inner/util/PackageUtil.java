/*
 * Static helpers that use the application context to check for, launch, install and uninstall
 * packages through system intents. uninstall and installApk set the public flags autoUnInstall and
 * autoInstall before opening the system screen, and other code is left to read and reset them.
 * Neither method reports whether the user completed the action.
 */
package com.talvino.inner.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.cache.localstorage.FileProperty;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageUtil {

    private static Logger logger = LoggerFactory.getLogger(PackageUtil.class);
    private static final String TAG = "PackageUtil";

    public static boolean autoUnInstall;
    public static boolean autoInstall;

    /**
     * A package counts as present only if it has a launchable activity, so an installed package
     * without a launcher entry reports false.
     */
    public static boolean checkPackageExit(String packagename){

        Intent intent = TMApplication.getContext().getPackageManager().getLaunchIntentForPackage(packagename);
        if(intent!=null){
            return true;
        }else {
            return false;
        }
    }


    /**
     * Starts the package's launch activity from the application context when one exists; otherwise
     * it returns false and starts nothing.
     */
    public static boolean packageExitStart(String packagename){

        Intent intent = TMApplication.getContext().getPackageManager().getLaunchIntentForPackage(packagename);
        if(intent!=null){
            TMApplication.getContext().startActivity(intent);
            return true;
        }else {
            return false;
        }
    }
    /**
     * 调用系统卸载方法,返回结果不能获知.
     */
    public static void uninstall(String packageName) {
        // Set before the system screen opens, and it stays true whether or not the user confirms.
        autoUnInstall = true;
        Uri packageURI = Uri.parse("package:"+packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TMApplication.getContext().startActivity(uninstallIntent);
    }

    /**
     * 调用系统安装引导方法
     */
    public static void installApk(String apkpath){
        // The flag is set even when the file then turns out not to exist.
        autoInstall = true;

       // apkpath is resolved relative to the APK storage directory, so "a.apk" names a.apk inside
       // that directory.
       File apkfile = new File(FileProperty.APK.getPath(),apkpath);
        if (!apkfile.exists()) {
            logger.info("PackageUtilinstallApk fail and apkfile not exist:");
            return;
        }
        logger.info("PackageUtilinstallApk");
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(TMApplication.getContext(),
                        "com.talvino.inner.fileprovider",
                        apkfile);
                i.setDataAndType(contentUri,"application/vnd.android.package-archive");
            } catch (Exception e) {
                e.printStackTrace();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                        "application/vnd.android.package-archive");
            }
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
        }
        // Added on every path so that startActivity from the application context works.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TMApplication.getContext().startActivity(i);
    }

    /**
     * 检查android 8.0 安装app的权限
     */
    public static boolean checkInstallPermission(){
        boolean haveInstallPermission;
        // From API 26, installing needs the user-granted permission to install from this app;
        // earlier versions report true with no check.
        if (Build.VERSION.SDK_INT >= 26) {
            // hasPermission
            haveInstallPermission = TMApplication.getContext().getPackageManager().canRequestPackageInstalls();

        } else {
            haveInstallPermission = true;
        }
        return haveInstallPermission;
    }


}
