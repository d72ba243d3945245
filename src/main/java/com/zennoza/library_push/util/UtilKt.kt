/*
 * Guesses the device vendor. Xiaomi and Huawei are found by Build.BRAND, Oppo and vivo by asking
 * each vendor's push SDK, and Meizu by brand and i.a. Every check turns an exception into false.
 */
@file:JvmName("UtilKt")

package com.zennoza.library_push.util

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.heytap.msp.push.HeytapPushManager
import com.meizu.cloud.pushsdk.a.a_2
import com.meizu.cloud.pushsdk.b.i
import com.vivo.push.PushClient

import java.util.Locale

fun isMiSystem(): Boolean {
    // BRAND is lowercased, and the comparison also ignores case, so "REDMI" matches.
    return try {
        "Xiaomi".equals(
            Build.BRAND.lowercase(Locale.ROOT),
            true
        ) || "Redmi".equals(
            Build.BRAND.lowercase(Locale.ROOT),
            true
        )

    } catch (e: Exception) {
        false
    }
}

fun isHuaweiSys(): Boolean {
    return try {
        if (Build.BRAND.equals("huawei", true) || Build.BRAND.equals("honor", true)) {
            true
        } else {
            false
        }
    } catch (e: Exception) {
        false
    }
}

fun isOppoSys(): Boolean {
    return try {
        HeytapPushManager.isSupportPush()
    } catch (e: Exception) {
        false
    }
}

fun isVivoSys(context: Context): Boolean {
    return try {
        PushClient.getInstance(context).isSupport
    } catch (e: Exception) {
        false
    }
}

fun isMeizuSys(context: Context): Boolean {
    return try {
        // True when i.a gives a non-empty value for the model key, or when the brand equals
        // "meizu" or the other listed string, ignoring case.
        var isMeizu = !(TextUtils.isEmpty(i.a("ro.meizu.product.model")) && !"meizu".equals(
            Build.BRAND,
            true
        ) && !"22c4185e".equals(Build.BRAND, true));
        // a_2.b runs only when the device was not judged to be Meizu.
        if (!isMeizu) {
            a_2.b(context.applicationContext)
        }
        isMeizu

    } catch (e: Exception) {
        false
    }
}
