/*
 * Formats log output for the push library: each argument goes on its own line between two dashed
 * rules, and the block is written under PUSH_TAG.
 */
package com.zennoza.library_push.util

import android.util.Log

internal class LogUtil {
    companion object {
        fun i(vararg log: String) {
            val logMessage = StringBuilder()
            logMessage.append("   \n")
            logMessage.append("-----------------------------------------------").append("\n")
            // For i("a", "b") the output is a padded first line, a rule, "a", "b", then the
            // closing rule.
            log.map { logMessage.append(it + "\n") }
            Log.i(PUSH_TAG, logMessage.append("-----------------------------------------------").toString())

        }

        fun e(vararg log: String) {
            val logMessage = StringBuilder()
            logMessage.append("   \n")
            logMessage.append("-----------------------------------------------").append("\n")
            log.map { logMessage.append(it + "\n") }
            Log.i(PUSH_TAG, logMessage.append("-----------------------------------------------").toString())
        }
    }
}
