package com.zennoza.library_video.util

import android.content.Context
import android.widget.Toast

/**
 * @Package com.zennoza.library_video.util
 * @Description: 提示工具
 */
object ToastUtil {

    @JvmStatic
    fun showOkToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
