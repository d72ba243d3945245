/*
 * Supplies text for an about screen: the installed version name behind a localized prefix, and a
 * fixed contact number.
 */
package com.talvino.inner.util.viewmodel;

import android.content.pm.PackageManager;
import android.util.Log;

import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;

public class AboutActivityVm {

    /**
     * If the package lookup fails, the version stays empty, so only the prefix is returned.
     */
    public String getVersionName() {
        String pkName = TMApplication.getContext().getPackageName();
        String versionName = "";
        try {
            versionName = TMApplication.getContext().getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutActivity", "get app version name failed");
        }

        return TMApplication.getContext().getString(R.string.version_name_sub) + versionName;
    }

    public String getCallNum() {
        return "010-55501234";

    }



}
