/*
 * Receives HMS push events as an HmsMessageService. Every override first calls the superclass
 * handler and then logs through LogUtil. Only two do more: onMessageReceived shows a
 * notification's body as a toast, and onNewToken with a bundle hands a non-null token to
 * HuaweiRegister.sendRegTokenToServer.
 */
package com.zennoza.library_push.huawei

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.widget.Toast

import com.zennoza.library_push.register.HuaweiRegister
import com.zennoza.library_push.util.LogUtil
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

/**
 * @Package com.zennoza.library_push.huawei
 * @Description: 华为推送显示处理
 */

class HuaweiMessageService : HmsMessageService() {

    val TAG = "HuaweiMessageService"

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.i("Huawei Push onStartCommand: ")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i("Huawei Push onDestroy: ")
    }

    override fun onBind(intent: Intent?): IBinder? {
        LogUtil.i("Huawei Push onBind", "intent: $intent")
        return super.onBind(intent)
    }

    /**
     * A null message is logged and then dropped; a message without a notification part shows no
     * body toast.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Toast.makeText(this,"11111111111111",Toast.LENGTH_SHORT).show()
        LogUtil.i("Huawei Push onMessageReceived: ", "remoteMessage: $remoteMessage")
        if (remoteMessage == null) {
            return
        }
        if (remoteMessage.notification != null) {
            val notification = remoteMessage.notification
            Toast.makeText(this,notification.body,Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        LogUtil.i("Huawei Push onDeletedMessages: ")
    }

    override fun onMessageSent(p0: String?) {
        super.onMessageSent(p0)
        LogUtil.i("Huawei Push onMessageSent", "$p0")
    }

    override fun onMessageDelivered(p0: String?, p1: Exception?) {
        super.onMessageDelivered(p0, p1)
        LogUtil.i("Huawei Push onMessageDelivered: ", "$p0", "exception : $p1")
    }

    override fun onSendError(p0: String?, p1: Exception?) {
        super.onSendError(p0, p1)
        LogUtil.i("Huawei Push onSendError: ", "onSendError $p0 , exception:$p1")
    }

    /**
     * The one-argument onNewToken only logs; the token is sent on only in the overload that also
     * receives a Bundle.
     */
    override fun onNewToken(p0: String?) {
        super.onNewToken(p0)
        LogUtil.i("Huawei Push onNewToken: "," token $p0")
    }

    override fun onNewToken(token: String?, bundle: Bundle?) {
        super.onNewToken(token, bundle)

        LogUtil.i("Huawei Push  onNewToken", "onNewToken tokent: $token", "bundle: $bundle")
        // A null token is skipped, so the registration call only gets a real token string; it is
        // given applicationContext.
        token?.let {
            HuaweiRegister.sendRegTokenToServer(
                applicationContext,it
            )
        }
    }


    override fun onTokenError(p0: Exception?) {
        super.onTokenError(p0)
        LogUtil.i("Huawei Push onTokenError ", "exception : $p0")
    }

    /**
     * Both onTokenError overloads log the same text; the Bundle is not logged.
     */
    override fun onTokenError(p0: Exception?, p1: Bundle?) {
        super.onTokenError(p0, p1)
        LogUtil.i("Huawei Push onTokenError ", "exception : $p0")
    }

    /**
     * handleIntentMessage and doMsgReceived only log the intent after the superclass has processed
     * it.
     */
    override fun handleIntentMessage(intent: Intent?) {
        super.handleIntentMessage(intent)
        LogUtil.i("Huawei Push handleIntentMessage:", "intent: $intent")
    }

    override fun doMsgReceived(intent: Intent?){
        super.doMsgReceived(intent)
        LogUtil.i("Huawei Push doMsgReceived: ", "intent: $intent")
    }



}
