/*
 * Decides whether the code runs in the app's main process. It compares the process name declared
 * in the application info with the name the activity manager reports for the current pid.
 */
package com.zennoza.library_push.util

import android.app.ActivityManager
import android.content.Context

class SysUtils {
    companion object {
        fun isMainProcess(context: Context): Boolean {
            val packagesName = context.packageName
            try {
                val applicationInfo = context.packageManager
                    .getPackageInfo(packagesName, 0).applicationInfo!!
                val mainProcess = applicationInfo.processName
                val currentProcessName =
                    getProcessName(
                        context,
                        android.os.Process.myPid()
                    )
                // An empty declared name, a pid that isn't found, or any thrown error all lead to
                // false. Names are compared ignoring case, so "pkg" against "pkg:push" returns
                // false.
                if ("" != mainProcess) {
                    return mainProcess.equals(
                        currentProcessName,
                        ignoreCase = true
                    )
                }
            } catch (ignore: Throwable) {
            }

            return false

        }


        /**
         * Returns "" when no running process has the pid or the lookup throws.
         */
        private fun getProcessName(context: Context, pID: Int): String {
            var processName = ""
            try {
                val manager = context
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (process in manager.runningAppProcesses) {
                    try {
                        if (process.pid == pID) {
                            processName = process.processName
                        }
                    } catch (ignore: Exception) {
                    }

                }
            } catch (ignore: Throwable) {
            }

            return processName
        }
    }


}
