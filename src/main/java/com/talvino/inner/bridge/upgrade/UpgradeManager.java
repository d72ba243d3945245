/*
 * Drives the app self-update flow in three steps: checkUpdate asks the server whether an upgrade
 * applies, requestUpgradeAdvise fetches the download address, and downloadApk fetches the package.
 * The steps pass state through the singleton's fields. mustUpgrade is set by checkUpdate, and
 * downloadUrl, apk and activityName are set by requestUpgradeAdvise. downloadApk reads them, so it
 * has a URL only after an advise response with a non-empty download. The UI learns of prompts,
 * progress and results through DownloadEvent posts on the default EventBus. Non-forced downloads
 * additionally show a system notification through DownloadNotifyManager. Each request goes through
 * the OkHttpManager bridge, tagged with the activity name.
 */
package com.talvino.inner.bridge.upgrade;

import android.util.Log;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.file.IFileRequestResult;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.event.DownloadEvent;
import com.talvino.inner.bean.upgrade.CheckUpgradeAdviseRes;
import com.talvino.inner.bean.upgrade.UpgradeAction;
import com.talvino.inner.bean.upgrade.UpgradeRes;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.localstorage.FileProperty;
import com.talvino.inner.bridge.http.OkHttpManager;
import com.talvino.inner.constant.Constants;

import de.greenrobot.event.EventBus;

/**
 * 升级管理类
 *
 */
public class UpgradeManager {

    private static final String TAG = "UpgradeManager";

    private static final UpgradeManager instance = new UpgradeManager();

    /**
     * Set only by a successful requestUpgradeAdvise with a non-empty download address; null before
     * that.
     */
    private String downloadUrl;
    private String activityName;
    /**
     * The file name pattern formatted with the version; used as the download's name and as the
     * base of the reported path.
     */
    private String apk;

    /**
     * 是否必须升级
     */
    private boolean mustUpgrade = false;

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        return instance;
    }


    protected L logger = new L(this.getClass().getSimpleName());

    /**
     * 是否是强制更新
     *
     * @return boolean
     */
    public boolean isMustUpgrade() {
        return mustUpgrade;
    }

    /**
     * 检查更新
     */
    public void checkUpdate(String currentVersion, String userNameWithDomain, final String fileName, final String activityName) {

        OkHttpManager mOkHttpManager = (OkHttpManager) BridgeFactory.getBridge("com.talvino.inner.HTTP", TMApplication.getContext());
        // Asynchronous GET sending currentVersion and userNameWithDomain; the activity name serves
        // as the request tag.
        mOkHttpManager.requestAsyncGetByTagWithNoCode(Constants.HttpUrl.URL_CHECK_UPGRADE, activityName, new ITRequestResult<UpgradeRes>() {
            @Override
            public void onSuccessful(UpgradeRes upgradeRes) {

                String upgradeAction = upgradeRes.getUpgradeAction();
                String upgradeVersion = upgradeRes.getUpgradeVersion();
                String token = upgradeRes.getToken();

                // Only ADVISE_UPGRADE and MUST_UPGRADE go further; an empty or other action leaves
                // mustUpgrade unchanged and ends the flow.
                if (GeneralUtils.isNotNullOrEmpty(upgradeAction)) {
                    if (UpgradeAction.ADVISE_UPGRADE.name().equals(upgradeAction) ||
                            UpgradeAction.MUST_UPGRADE.name().equals(upgradeAction)) {
                        //提示升级或者强制升级
                        if (UpgradeAction.MUST_UPGRADE.name().equals(upgradeAction))
                            mustUpgrade = true;
                        else mustUpgrade = false;
                        // The token returned by the check becomes the parameter of the advise
                        // request.
                        requestUpgradeAdvise(token, upgradeVersion, fileName, activityName);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode, UpgradeRes upgradeRes) {
                // Failures are only logged and no event is posted, so the UI is not told of them.
                logger.info("UpgradeManager-----检查更新失败：errorMsg = " + errorMsg + "\t errorCode = " + errorCode);
                //异常、超时等，不做处理
            }

            @Override
            public void onCompleted() {

            }
        }, UpgradeRes.class, new Param("currentVersion", currentVersion), new Param("userNameWithDomain", userNameWithDomain));
    }

    /**
     * 请求升级提示，获取下载地址
     */
    public void requestUpgradeAdvise(String token, final String version, final String fileName, final String activityName) {
        logger.info("UpgradeManager------requestUpgradeAdvise = " + activityName);
        OkHttpManager mOkHttpManager = (OkHttpManager) BridgeFactory.getBridge("com.talvino.inner.HTTP", TMApplication.getContext());
        // A null token is sent as an empty string, via isNullToEmpty on the parameter.
        mOkHttpManager.requestAsyncGetByTagWithNoCode(Constants.HttpUrl.URL_UPGRADE_ADVISE, activityName, new ITRequestResult<CheckUpgradeAdviseRes>() {
            @Override
            public void onSuccessful(CheckUpgradeAdviseRes upgradeAdviseRes) {
                if (upgradeAdviseRes != null) {
                    String download = upgradeAdviseRes.getDownload();
                    // fileName is used as a format pattern, e.g. pattern "app_%s" with version
                    // "2.1" gives "app_2.1".
                    String apkName = String.format(fileName, version);

                    // An empty address returns before the fields are assigned, so values from an
                    // earlier advise stay in place.
                    if (GeneralUtils.isNullOrEmpty(download)) {
                        logger.info("UpgradeManager------downloadUrl = " + download);
                        return;
                    }

                    downloadUrl = download;
                    apk = apkName;
                    UpgradeManager.this.activityName = activityName;

                    // A forced upgrade posts event 2103043 on every advise; a non-forced one posts
                    // 2103042 at most once while the application's tip flag is unset.
                    if (mustUpgrade) {
                        //强制升级
                        EventBus.getDefault().post(new DownloadEvent(2103043));
                    } else {
                        logger.info("isHasShowPreUpgradeTip = 1");
                        // Once the flag is set, later advises stay silent but have already updated
                        // downloadUrl and apk above.
                        if (TMApplication.isHasShowPreUpgradeTip()) {
                            logger.info("isHasShowPreUpgradeTip = 2");
                            return;
                        }
                        EventBus.getDefault().post(new DownloadEvent(2103042));
                        TMApplication.setHasShowPreUpgradeTip(true);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode, CheckUpgradeAdviseRes checkUpgradeAdviseRes) {
                // Only logged; no event is posted for this failure.
                logger.info("UpgradeManager------下载地址获取失败 errorMsg = " + errorMsg + "/t errorCode = " + errorCode);
            }

            @Override
            public void onCompleted() {
            }
        }, CheckUpgradeAdviseRes.class, new Param("token", GeneralUtils.isNullToEmpty(token)));
    }

    /**
     * 下载更新包
     */
    public void downloadApk() {

        // Non-forced downloads get a notification; forced ones report progress only through
        // events.
        if (!isMustUpgrade()) {//静默下载
            DownloadNotifyManager.getInstance().showDownloadNotify();
        }
        OkHttpManager mOkHttpManager = (OkHttpManager) BridgeFactory.getBridge("com.talvino.inner.HTTP", TMApplication.getContext());
        mOkHttpManager.downloadFile(FileProperty.APK, null, downloadUrl, new IFileRequestResult() {

            // Each download gets a new callback, so this counter starts at zero per download.
            private int temProgress = 0;

            @Override
            public void update(long progress, long total, boolean done) {
                // A non-positive total gives no percentage and would divide by zero, so such
                // updates are skipped.
                if (total <= 0) {
                    return;
                }
                // Example: 512 of 2048 bytes gives 0.25 × 100 = 25; the cast truncates fractions.
                int temp = (int) ((progress * 1.0f / total) * 100);
                logger.info("UpgradeManager-----downloadApk progress :" + temp);

                // Only increases are reported, so repeated callbacks with the same percentage post
                // nothing.
                if (temp > temProgress) {
                    temProgress = temp;
                    // mustUpgrade is read at each update, so the route follows its current value.
                    if (!isMustUpgrade()) {//静默下载
                        DownloadNotifyManager.getInstance().setNotifyProgress(temp);
                    } else {
                        EventBus.getDefault().post(new DownloadEvent(2103041, temp));
                    }
                }
            }

            @Override
            public void onSuccessful(Object result) {
                // The reported path is the apk name plus ".apk", e.g. "app_2.1.apk", posted with
                // code 2103045.
                String path = apk + ".apk";
                if (!isMustUpgrade()) {//静默下载
                    DownloadNotifyManager.getInstance().cancelNotify();
                }
                EventBus.getDefault().post(new DownloadEvent(2103045, path));
            }

            @Override
            public void onFailure(String errorMsg, int errorCode, Object result) {
                logger.info("UpgradeManager-----downloadApk onFailure");
                Log.e("downloadApk", "downloadApk onFailure");
                // The notification is removed before event 2103044 is posted, matching the success
                // path.
                if (!isMustUpgrade()) {//静默下载
                    DownloadNotifyManager.getInstance().cancelNotify();
                }
                EventBus.getDefault().post(new DownloadEvent(2103044));
            }

            @Override
            public void onCompleted() {

            }
        }, apk);
    }

}
