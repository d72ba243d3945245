/*
 * Performs one-time SDK startup behind a lazily created singleton. The first call to initalization
 * creates the logger, installs a global RxJava error handler, starts the timeout checker, gives
 * the TCP service the configured server addresses and connects, then registers a connectivity
 * broadcast receiver on the application context from MTSDKCore. The firstLoad flag makes later
 * calls return early. The error handler logs through the logger field, so it depends on
 * initalization having created that logger first.
 */
package com.zennoza.tm.tminner;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.receiver.NetBroadcastReceiver;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.capability.log.L;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;

/**
  * TM初始化类，配置一些初始化参数,保证在调用SDK之前执行
 */
public final class MTInitHelper {

    private static volatile MTInitHelper defaultInstance;
    private L logger = null;
    private boolean firstLoad = true;

    // 单例暴露接口
    public static MTInitHelper getDefault() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // constructed instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (defaultInstance == null) {
            synchronized (MTInitHelper.class) {
                if (defaultInstance == null) {
                    defaultInstance = new MTInitHelper();
                }
            }
        }
        return defaultInstance;
    }

    private MTInitHelper() {
    }

    // 初始化操作，只在首次调用时执行
    public void initalization() {
        // Repeat calls return here, so they do not reconnect or register a second receiver.
        if (!firstLoad) {
            return;
        }
        logger = new L(
                this.getClass().getSimpleName());
        installRxExceptionHandler();
        // 开启检测线程，发现超时自动回调
        AsynTimeoutChecker.getDefault().startTimer();

        // 设置连接地址并连接
        MTCoreService.getService().getTcpService()
                .setServersAddresses(MTConf.MT_SERVERS);
        MTCoreService.getService().getTcpService().connect();
        // The flag is cleared before the receiver is registered, so if registration throws, later
        // calls will not try again.
        firstLoad = false;
        //注册网络广播
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetBroadcastReceiver netBroadcastReceiver = new NetBroadcastReceiver();
        // The receiver is registered here and not unregistered in this class.
        MTSDKCore.getDefault().getAppContext().registerReceiver(netBroadcastReceiver, filter);
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    /**
     * TM崩溃的处理策略
     */
    public void installRxExceptionHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                try {
                    logger.info("installRxExceptionHandler" + e);
                    // Undeliverable errors reset the connection status with true and are not
                    // passed on.
                    if (e instanceof UndeliverableException) {
                        MTSDKCore.getDefault().reSetConnectStatus(true);
                        e.getCause();
                        return;
                    }
                    // Network I/O errors are dropped after logging.
                    if ((e instanceof IOException) || (e instanceof SocketException)) {
                        // 网络异常忽略
                        return;
                    }
                    // These programming errors go to the current thread's uncaught exception
                    // handler instead of being swallowed.
                    if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        return;
                    }
                    // Any type not matched above is only logged and then dropped.
                    if (e instanceof IllegalStateException) {
                        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        return;
                    }
                } catch (Exception e1) {
                }
            }
        });
    }

}
