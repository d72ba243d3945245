/*
 * Desktop widget provider whose update callback starts MicKeyUpdateWidgetService. It also offers
 * static helpers: a login check, a key-status check that activates the key when it is open, and a
 * service start that runs only while at least one instance of this widget is placed.
 */
package com.talvino.inner.appWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.talvino.inner.util.LoginUtil;
import com.talvino.inner.util.MicKeyUtils;

/**
 * 麦通密钥桌面组件: 组件更新、登录或密钥状态变化时启动 MicKeyUpdateWidgetService 刷新口令
 */
public class MicAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The call is safe whatever the ids, because startService checks for placed widgets
        // itself.
        startService(context);
    }

    /**
     * 是否有已登录的用户
     */
    public static boolean hasLogin(Context context) {
        return LoginUtil.checkUserLogin(context);
    }

    /**
     * 密钥是否已开启(micKey 共享参数里 micStatus 为 1、7 或 9); 开启时用保存的 token 与激活码激活密钥, 之后才取得到口令
     */
    public static boolean initMicKeyStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences("micKey", Context.MODE_PRIVATE);
        int status = pref.getInt("micStatus", -1);
        // Only statuses 1, 7 and 9 count as open; a missing value reads as -1, so the key is
        // treated as closed.
        boolean isOpenKey = status == 1 || status == 7 || status == 9;
        if (isOpenKey) {
            MicKeyUtils.activateSecureKey(context, pref.getString("micKeyToken", ""), pref.getString("activationCode", ""));
        }
        return isOpenKey;
    }

    /**
     * 桌面上有本组件时才启动刷新服务
     */
    public static void startService(Context context) {
        if (context == null) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        // Looks up every placed instance of this provider; with none, no service is started.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MicAppWidgetProvider.class));
        if (ids == null || ids.length == 0) {
            return;
        }
        Intent intent = new Intent(context, MicKeyUpdateWidgetService.class);
        // From Android 8.0 a background start must use startForegroundService, and the started
        // service must then call startForeground soon after or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
