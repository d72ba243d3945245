/*
 * Registers the device with one push channel chosen by system checks and reports the resulting
 * push details to the server. init stores the context and userId, sets up the Logger adapter, then
 * calls the matching register object. upLoadServer sends nothing while userId is null, so it
 * depends on init having run. pausePush picks the channel through the same order of checks.
 */
package com.zennoza.library_push

import android.content.Context

import com.zennoza.library_push.net.RetrofitHelper
import com.zennoza.library_push.net.entity.PushPlatDetail
import com.zennoza.library_push.net.entity.ReportPushRequestBean
import com.zennoza.library_push.register.HuaweiRegister
import com.zennoza.library_push.register.MeizuRegister
import com.zennoza.library_push.register.MiPushRegister
import com.zennoza.library_push.register.OppoRegister
import com.zennoza.library_push.register.VivoRegister
import com.zennoza.library_push.util.LogUtil
import com.zennoza.library_push.util.isHuaweiSys
import com.zennoza.library_push.util.isMeizuSys
import com.zennoza.library_push.util.isMiSystem
import com.zennoza.library_push.util.isOppoSys
import com.zennoza.library_push.util.isVivoSys
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @Package com.zennoza.library_push
 * @Description: 注册 & 反注册推送 & 推送相关
 */

object PushService {

    /**
     * Set only by init; being lateinit, reading it before init throws.
     */
    lateinit var context: Context

    var userId: String? = null

    //初始化推送
    fun init(context: Context, userId: String) {
        // An Exception from logger setup or registration is logged here rather than thrown to the
        // caller.
        try {
            this.context = context

            val formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(true)  //是否显示线程信息
                .methodOffset(0)        //要显示的方法行数的偏移量
                .tag("Focus_push") //每个日志的自定义标记
                .build()

            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))

            LogUtil.i("初始化 推送   userId:$userId")

            this.userId = userId

            // Checks run in a fixed order and the first match wins; a device matching none falls
            // through to MiPushRegister.
            if (isMiSystem()) {
                MiPushRegister.register(context, userId)
            } else if (isHuaweiSys()) {
                HuaweiRegister.register(context, userId)
            } else if (isMeizuSys(context)) {
                MeizuRegister.register(context, userId)
            } else if (isVivoSys(context)) {
                VivoRegister.register(context, userId)
            } else if (isOppoSys()) {
                OppoRegister.register(context, userId)
            } else {
                MiPushRegister.register(context, userId)
            }
        } catch (e: Exception) {
            LogUtil.i("push register error $e")
        }
    }

    /**
     * Mirrors init's order of checks, so on a given device it unregisters the same channel that
     * init registered.
     */
    fun pausePush(context: Context, userId: String) {

        if (isMiSystem()) {
            MiPushRegister.unRegister(context)
        } else if (isHuaweiSys()) {
            HuaweiRegister.unRegister(context)
        } else if (isMeizuSys(context)) {
            MeizuRegister.unRegister(context)
        } else if (isVivoSys(context)) {
            VivoRegister.unRegister(context)
        } else if (isOppoSys()) {
            OppoRegister.unRegister(context)
        } else {
            MiPushRegister.unRegister(context)
        }
    }

    fun upLoadServer(pushPlatDetail: PushPlatDetail) {

        // While userId is null, which is before init has set it, no report is sent; once set, the
        // id becomes the report's alias.
        if (userId != null) {

            val body = ReportPushRequestBean(
                alias = userId!!, deviceType = pushPlatDetail.deviceType,
                token = pushPlatDetail.token, appId = pushPlatDetail.appId,
                appKey = pushPlatDetail.appKey, appSecret = pushPlatDetail.appSecret,
                appPacket = "com.talvino.inner"
            )

            // The request runs on a new IO coroutine scope, so this method returns at once;
            // failures are only logged.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    RetrofitHelper.instance.run {
                        this.reportPushDetail(body).let {
                            LogUtil.i("同步推送状态 : ", it.toString())
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.e("request 异常", "Exception: $e")
                }
            }
        }
    }
}
