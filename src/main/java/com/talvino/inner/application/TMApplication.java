/*
 * Sets up the app's process-wide services when Android creates it. onCreate wires notifications,
 * push, hot patching and crash reporting, the video player, debugging tools, font size and
 * analytics. initPermissionData is a second stage that callers must invoke separately; it
 * registers foreground tracking, bridges, file logging, the messaging SDK, device info and the
 * event bus. Static fields hold state shared with the rest of the app, such as the application
 * context, the last resumed activity, a started-activity counter and several flags. A lifecycle
 * callback turns counter changes between zero and one into foreground and background events, and
 * onTerminate clears what the second stage set up.
 */
package com.talvino.inner.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import ch.qos.logback.classic.Level;

import com.facebook.stetho.Stetho;
import com.zennoza.library_push.PushService;
import com.zennoza.library_video.cache.MyProxyCacheManager;
import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.android.AndroidPhone;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.FTManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.Slf4jAndLogback;
import com.prirator.android.lib.util.device.Device;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.BridgeLifeCycleSetKeeper;
import com.talvino.inner.bridge.cache.localstorage.LocalFileStorageManager;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.constant.Constants;
import com.talvino.inner.sdkServices.MTBizNotice;
import com.talvino.inner.trtc.TrtcManager;
import com.talvino.inner.util.CrashHandler;
import com.talvino.inner.util.LoginUtil;
import com.talvino.inner.util.RxBusManager;
import com.talvino.tm_mid_transform_lib.MidConfig;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMTRTCAudioCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMTRTCVideoCallActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * All state below is static, so every caller in the process shares one copy; the flags are plain
 * fields with no synchronisation, so they are meant to be read and written from the main thread.
 */
public class TMApplication extends MultiDexApplication {
    public static Activity mActivity;
    public static final String buglyAppID = "YOUR_BUGLY_APP_ID";
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    public static final Handler mHandler = new Handler(Looper.getMainLooper());
    public static boolean isAppBackground = false;
    private static boolean hasLoading = false;
    /**
     * Stays null until onCreate assigns it, so getContext returns null to anything that runs
     * before that point, including the init calls placed above the assignment.
     */
    private static Context context = null;
    /**
     * Number of activities currently between onActivityStarted and onActivityStopped; the
     * background callback treats 0 as "app in background" and a change from 0 to 1 as "app came to
     * foreground".
     */
    public static int mFinalCount;
    public static String currentActivityName = "";
    private static boolean hasShowPreUpgradeTip = false;
    private static boolean isKictOut = false;
    private static boolean isPcAlive = false;

    public static boolean isPcAlive() {
        return isPcAlive;
    }

    public static void setIsPcAlive(boolean isPcAlive) {
        TMApplication.isPcAlive = isPcAlive;
    }

    private L l = new L(getClass().getName());
    private MTBizNotice callback = new MTBizNotice();

    public static Context getContext() {
        return context;
    }

    /**
     * Increments the same counter the lifecycle callback maintains, so calls here shift the point
     * at which the counter reaches 0 or 1.
     */
    public static void setmFinalCount() {
        TMApplication.mFinalCount++;
    }

    @Override
    public void onCreate() {
        Log.e("TMApplication", "onCreate");
        // super.onCreate must run first so the framework finishes its own setup before any library
        // is initialised.
        super.onCreate();
        FTManager.initApplication(this);
        createNotificationChannel();
        registerPush();
        initBuglyTinker();
        // The player and cache classes are registered before any player exists, so every player
        // created later picks up the ExoPlayer-based engine and the proxy cache.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        CacheFactory.setCacheManager(MyProxyCacheManager.class);
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(4, "enable-accurate-seek", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);
        // This replaces the player option list with a single entry turning on accurate seeking.
        GSYVideoManager.instance().setOptionModelList(list);
        MidConfig.getInstance();
        initStetho();
        context = this;
        APPConfiguration.init(this);
        // A stored value of -1 is mapped to level 0 and any other stored value is used as is; for
        // example, a stored 2 gives level 2 and a stored -1 gives 0.
        Constants.level = SharepreferenceUtil.getInt(this, "adjustFontSize") == -1 ? 0 : SharepreferenceUtil.getInt(this, "adjustFontSize");

        Log.e("TMApplication", "onCreate after");
        CrashHandler.getInstance().init(this);
        initSensor();
        // This callback only logs creation and destruction; the foreground and background logic
        // lives in the separate callback that initBackgroundCallBack registers.
        registerActivityLifecycleCallback(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i("Lifecycle", "onActivityCreated: ===========>" + activity.getClass().getName());

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i("Lifecycle", "onActivityDestroyed: ===========>" + activity.getClass().getName());
            }
        });
    }

    /**
     * 创建通知通道，Android8.0之后使用
     */
    private void createNotificationChannel() {
        // Channels exist only from API 26, so on older systems nothing is created and
        // notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("high_custom_1", "新消息通知", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("麦通收到新消息时使用的通知类别");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Android reads this array as alternating off and on durations in milliseconds,
            // starting with a 100 ms delay before the first 200 ms vibration.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 注册推送
     */
    private void registerPush() {
        // Push is started only for a logged-in user, because the service is bound to that user's
        // id; without a login nothing is registered here.
        if (LoginUtil.checkUserLogin(this)) {
            PushService.INSTANCE.init(this, LoginUtil.getLoginUserId(this));
        }

    }

    private void initBuglyTinker() {
        // 设置是否开启热更新能力
        Beta.enableHotfix = true;
        // 设置是否自动下载补丁
        Beta.canAutoDownloadPatch = true;
        // 设置是否自动合成补丁
        Beta.canAutoPatch = true;
        // With restart notification turned off, a successfully applied patch only shows up in the
        // log below, and it takes effect after the user restarts the app.
        Beta.canNotifyUserRestart = false;
        // 补丁回调接口
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String patchFileUrl) {
                //补丁收到的回调
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
                // The progress is computed in long arithmetic and then cast; for example, 512 of
                // 2048 bytes gives 25%, and a total of 0 is reported as 0% instead of dividing by
                // zero.
                Log.i("tinker", String.format(Locale.getDefault(),
                        "%s %d%%",
                        "资源正在下载中",
                        (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)));
            }

            @Override
            public void onDownloadSuccess(String msg) {
                Log.i("tinker", "资源下载成功，正在准备解压");
                // The downloaded patch is applied as soon as the download finishes, with no prompt
                // to the user.
                Beta.applyDownloadedPatch();
            }

            @Override
            public void onDownloadFailure(String msg) {
                Log.i("tinker", "资源下载失败，请重新启动应用尝试");
            }

            @Override
            public void onApplySuccess(String msg) {
                Log.i("tinker", "资源解压完成，请关闭应用，点击桌面图标启动");
            }

            @Override
            public void onApplyFailure(String msg) {
                Log.i("tinker", "资源解压失败，请稍后尝试");
            }

            @Override
            public void onPatchRollback() {
            }
        };
        // 设置开发设备
        Bugly.setIsDevelopmentDevice(getApplicationContext(), false);
        // 这里实现SDK初始化，appId替换成你的在Bugly平台申请的appId
        // 调试时，将第三个参数改为true
        Bugly.init(this, buglyAppID, false);
        // Crash reporting is initialised with the same app id as the Bugly update module.
        CrashReport.initCrashReport(this, buglyAppID, false);
    }

    private void initSensor() {
        SAConfigOptions options;
        options = new SAConfigOptions("https://analytics.example/sc/sa?project=production");
        // 开启所有全埋点采集（启动、退出、点击、浏览页面）
        options.setAutoTrackEventType(15).enableLog(true);
        SensorsDataAPI.startWithConfigOptions(this, options);
    }


    /**
     * Not called from onCreate; until some caller invokes it, nothing tracks foreground changes,
     * no file log exists and the messaging SDK is not started.
     */
    public void initPermissionData() {
        //注册应用的前后台切换效果
        initBackgroundCallBack();
        //初始化BridgeFactory里面的所有Bridge对象
        BridgeFactory.init(this);
        //初始化BridgeFactory的管理员
        BridgeLifeCycleSetKeeper.getInstance().initOnApplicationCreate(this);
        //初始化日志
        initLog(LocalFileStorageManager.getInstance().getVersionLogPath(), "inner-log", Level.INFO, 5);
        l.i("initPermissionData success");
        //这里的CAMERA_PROCESS_NAME 是常量：com.talvino.inner:camera
        if (!getProcessName(getApplicationContext()).equals(CAMERA_PROCESS_NAME)) {
            l.i("initSDK start");
            // options() builds a new SDKConfig on each call, carrying the shared callback
            // instance.
            MTSDKCore.getDefault().startSDK(getApplicationContext(), options());
            context = this;

        }
        // This is logged even when the camera process skipped the SDK start.
        l.i("initSDK success");

        Device.getInstance().initDevice(this, "2.3.3.1", "");
        AndroidPhone.getInstance().initDevice(this, "2.3.3.1", "");
        l.i("initDevice success");
        RxBusManager.getInstance().init();
        Log.e("sdk启动", "rxbus启动完成");
    }

    /**
     * An instance field initialised during construction, so it already holds its value when
     * initPermissionData reads it even though it is declared below that method.
     */
    private String CAMERA_PROCESS_NAME = "com.talvino.inner:camera";

    @Override
    public void onTerminate() {
        // Teardown runs in roughly the reverse order of initPermissionData; Android does not call
        // onTerminate on production devices, so this mainly runs in emulated environments.
        RxBusManager.getInstance().clear();
        BridgeLifeCycleSetKeeper.getInstance().clearOnApplicationQuit();
        // Checking INSTANCE first means a notification manager is only released if one already
        // exists, so getInstance is never what creates it here.
        if (com.talvino.inner.bridge.notification.NotificationManager.INSTANCE != null) {
            com.talvino.inner.bridge.notification.NotificationManager.getInstance(getContext()).releaseNotificaitonManager();
        }
        l.i("TMApplication 已被回收");
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed before Tinker, so that classes in secondary dex files can
        // load while the patch is installed.
        MultiDex.install(base);
        /**
         * 安装tinker,Beta.installTinker()必须在这里调用
         */
        Beta.installTinker();
    }

    public void registerActivityLifecycleCallback(ActivityLifecycleCallbacks callback) {
        registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void initStetho() {
        // Returns early unless the app is built debuggable, so Stetho's inspector and dumpapp
        // exist only in debug builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                        .build());
    }


    public static boolean isHasLoading() {
        return hasLoading;
    }

    public static void setHasLoading(boolean hasLoading) {
        TMApplication.hasLoading = hasLoading;
    }

    private String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Scans the running processes of this app for the one whose pid matches the current
            // process; a null list or any other exception is caught and leads to the empty string
            // below.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setHasShowPreUpgradeTip(boolean hasShowPreUpgradeTip) {
        TMApplication.hasShowPreUpgradeTip = hasShowPreUpgradeTip;
    }

    public static boolean isHasShowPreUpgradeTip() {
        return hasShowPreUpgradeTip;
    }

    public static boolean isKictOut() {
        return isKictOut;
    }

    public static void setIsKictOut(boolean isKictOut) {
        TMApplication.isKictOut = isKictOut;
    }

    /**
     * 初始化日志配置与文件配置
     *
     * @param basePath
     * @param level
     */
    public void initLog(String basePath, String applicationName, Level level, int savingDays) {
        // Each line reads as a time with milliseconds, the thread, a level padded to five
        // characters, a logger name shortened to 35 characters, then the message.
        String defaultPattern = "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{35} - %msg%n";
        Slf4jAndLogback.initLogFramework(basePath, applicationName, level, savingDays, defaultPattern);
        l.i("initLog");
    }

    /**
     * 注册应用的前后台切换效果
     */
    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // For example, opening activity B from A runs B's start before A's stop, so the
                // counter goes 1, 2, 1 and no foreground or background event fires.
                mFinalCount++;
                l.i("onActivityStarted：" + mFinalCount + "-" + activity.getClass().getName());
                if (mFinalCount == 1) {
                    /*
                     *  app状态变为前台时
                     */
                    MTSDKCore.getDefault().reStartTcpService(false);
                    isAppBackground = false;
                    // On returning to the foreground, a call accepted while in the background
                    // opens its call screen; otherwise the floating call window is shown.
                    if (TrtcManager.getINSTANCE().isAcceptRtcNty()) {
                        TrtcManager.getINSTANCE().jumpRtcActivity(activity);
                    } else {
                        TrtcManager.getINSTANCE().showFloatService(context);
                    }

                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The last resumed activity is kept here and not cleared when it pauses or is
                // destroyed.
                mActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mFinalCount--;
                l.i("onActivityStopped：" + mFinalCount + "-" + activity.getClass().getName());
                if (mFinalCount == 0) {
                    /*
                     *  app状态变为后台时
                     */
                    isAppBackground = true;
                    MTSDKCore.getDefault().reStartTcpService(true);

                    // Two notices go out on the bus as the app goes to the background, one
                    // carrying the save-draft message code and one carrying the finish-forward
                    // code, so that subscribers can react.
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SAVE_DRAFT_MSG)));
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_FINISH_FORWARD)));
                    // If the app was left from a call screen, the floating service is stopped;
                    // from any other screen it is only hidden, so it can be shown again on return.
                    if (activity instanceof TMTRTCVideoCallActivity
                            || activity instanceof TMTRTCAudioCallActivity) {
                        TrtcManager.getINSTANCE().stopFloatService(context);
                    } else {
                        TrtcManager.getINSTANCE().hideFloatService(context);
                    }

                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * All four module flags and the internal-version flag are set to true, and both notice
     * callbacks are attached before the config is passed to startSDK.
     */
    public SDKConfig options() {
        SDKConfig options = new SDKConfig();
        options.isStartOfficialModule = true;
        options.isStartGroupModule = true;
        options.isStartDeviceModule = true;
        options.isStartOtherModule = true;

        options.isInternalVersion = true;

        options.setMidBizNotice(MidConfig.getInstance().getMidBizNotice());
        options.setBizNotice(callback);
        return options;
    }
}
