/*
 * Drives the settings screen: it inflates a data-bound layout, binds the signed-in account into a
 * SettingFragementVM, and routes taps on each row to another settings activity, a cache-clearing
 * flow or a logout flow. Two bus subscriptions made in initData keep the bound account current and
 * end the logout flow when a LoginoutModel arrives, and onDestroy disposes both. Cache clearing
 * goes through clean, which hands this fragment to Utils.clearCache as the CleanedCallBack.
 * cleanUp, the CleanedCallBack method, uses the handler to show and later hide the clean progress
 * dialog. Logout asks for confirmation, then clears cookies, VPN, downloads and TrtcManager state
 * for the activity, and keeps a progress dialog up until a LoginoutModel comes back on the bus.
 */
package com.talvino.inner.activity.main.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.zennoza.tm.tminner.android.pojo.sdkbean.account.LoginoutModel;
import com.zennoza.tm.tminner.android.pojo.sdkenum.LoginOutType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.CreateInit;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.bridge.cache.localstorage.LocalFileStorageManager;
import com.talvino.inner.databinding.SettingBinding;
import com.talvino.inner.download.DownLoadManager;
import com.talvino.inner.trtc.TrtcManager;
import com.talvino.inner.util.CleanedCallBack;
import com.talvino.inner.util.GlideCacheUtil;
import com.talvino.inner.util.LoginManager;
import com.talvino.inner.util.Utils;
import com.talvino.inner.util.media.NativeExecutorService;
import com.talvino.inner.util.viewmodel.SettingFragementVM;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sangfor.ssl.SangforAuth;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import greendao.gen.Account;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * @desc 设置页面
 */
public class SettingFragment extends Fragment implements CreateInit, View.OnClickListener, TMActionBar.TMActionBarListener, CleanedCallBack {

    /**
     * Set only by initHeaderView, and stays null if the inflated layout has no sf_header view.
     */
    public TMActionBar mHeader; /* 标题栏 */

    private LinearLayout mExit; /* 退出账号 */
    private LinearLayout mAbout;    /* 关于 */
    private LinearLayout myQrcode; /*我的二维码*/
    private LinearLayout mMsgRemind;    /* 消息提醒 */
    private LinearLayout mAppClean; /* 清除缓存 */
    private LinearLayout mFontSize;/*字体大小*/
    private RelativeLayout mProfile;
    /**
     * Paired with subscribe below: both are bus subscriptions created in initData and are disposed
     * and nulled in onDestroy, so a destroyed fragment stops reacting to logout and account
     * messages.
     */
    private Disposable disposable_loginout;
    public PresentationLayerFuncHelper mLayerHelper;
    private SettingBinding dataBind = null;
    /**
     * May stay null when getSelfInfo throws in onCreateView; the view model receives it as it is.
     */
    private Account account = null;
    private Disposable subscribe;
    private TextView myQrcodeFlag;
    /**
     * Holds whichever confirmation dialog appClean or doLogout built last; a cancel tap and
     * handler message 1 both reset it to null.
     */
    private TMAlertDialog dialog;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the fragment. cleanUp sends message 1 at once and message 0 2000 ms later, so the clean
     * dialog in mode 1 stays up for about two seconds before it is hidden.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 关闭取消dialog
                    mLayerHelper.hideCleanDialog();
                    break;
                case 1:
                    // 显示清除提示dialog
                    try {
                        // A failure to show the dialog is logged and swallowed, so the dialog
                        // field below is still cleared.
                        mLayerHelper.showCleanDialog(1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog = null;
                    break;
            }
        }
    };

    private SettingFragementVM settingFragementVM = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come first, because initViews and initHeaderView look up every view under
        // dataBind's root.
        dataBind = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        try {
            // If the self-info lookup throws, account stays null and the screen binds with no
            // account until a bus message refreshes it.
            account = MTCoreData.getDefault().getSelfInfo().getAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        settingFragementVM = new SettingFragementVM();
        settingFragementVM.setAccount(account);
        dataBind.setSettingfg(settingFragementVM);
        // Order matters: initViews and initHeaderView fill the fields that initData (mHeader) and
        // initListeners (the row layouts) dereference.
        initViews(getActivity(), container);//初始化View
        initHeaderView(dataBind.getRoot());// 初始化ActionBar
        initData();//初始化数据以及设置
        initListeners();// 初始化事件监听
        return dataBind.getRoot();
    }


    @Override
    public boolean isFragmentActivity() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so the marker reflects the stored flag after the user comes
        // back from another screen.
        initMyQrcodeStatus();
        SensorsDataAutoTrackHelper.trackFragmentResume(SettingFragment.this);
    }

    /**
     * 初始化
     */
    private void initMyQrcodeStatus() {
        SharedPreferences myQrcodeStatusFlag = MTSDKCore.getDefault().getAppContext().
                getSharedPreferences("myQrcodeStatusFlag", Context.MODE_PRIVATE);
        // A missing key reads as false, so the marker shows until the flag is stored as true. For
        // example, with nothing saved yet, the flag is false and the marker is VISIBLE.
        boolean flag = myQrcodeStatusFlag.getBoolean("flag", false);
        if (flag) {
            myQrcodeFlag.setVisibility(View.GONE);
        } else {
            myQrcodeFlag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row other than exit and app_clean opens an activity with the same slide-in
        // transition. An id with no case falls through, and the click is still reported by the
        // analytics call after the switch.
        switch (v.getId()) {
            case R.id.exit:
                doLogout();//退出登录
                break;
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.msg_remind:
                startActivity(new Intent(getActivity(), MessageSettingActivity.class)); /* 消息和声音设置 */
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.app_clean:
                appClean(); /* 缓存清理 */
                break;
            case R.id.profile:
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.font_size:
                startActivity(new Intent(getActivity(), FontSizeActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.app_my_qrcode:
                startActivity(new Intent(getActivity(), FeedbacktActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * 保存至SharedPreferences文件中
     */
    private void saveMyQrcodeStatusFlag() {
        // Writes the same file and key that initMyQrcodeStatus reads. commit writes synchronously,
        // so the next resume hides the marker.
        SharedPreferences myItemFlag = MTSDKCore.getDefault().getAppContext().
                getSharedPreferences("myQrcodeStatusFlag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = myItemFlag.edit();
        //以键值对的形式存入
        edit.putBoolean("flag", true);
        //提交
        edit.commit();
    }

    /**
     * 初始化View
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void initViews(Context context, View root) {
        // Both parameters are ignored, and every view is found under dataBind's root, so a null
        // result means that id is absent from fragment_setting.
        mExit = (LinearLayout) dataBind.getRoot().findViewById(R.id.exit);
        mAbout = (LinearLayout) dataBind.getRoot().findViewById(R.id.about);
        mMsgRemind = (LinearLayout) dataBind.getRoot().findViewById(R.id.msg_remind);
        mAppClean = (LinearLayout) dataBind.getRoot().findViewById(R.id.app_clean);
        mProfile = (RelativeLayout) dataBind.getRoot().findViewById(R.id.profile);
        // The helper is created here, before any dialog path (the handler, appClean, the logout
        // flow) can use it.
        mLayerHelper = new PresentationLayerFuncHelper(getActivity());
        mFontSize = (LinearLayout) dataBind.getRoot().findViewById(R.id.font_size);
        myQrcode = (LinearLayout) dataBind.getRoot().findViewById(R.id.app_my_qrcode);
        myQrcodeFlag = (TextView) dataBind.getRoot().findViewById(R.id.my_qrcode_flag);
    }

    /**
     * 初始化事件监听
     */
    @Override
    public void initListeners() {
        mExit.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mMsgRemind.setOnClickListener(this);
        mAppClean.setOnClickListener(this);
        mProfile.setOnClickListener(this);
        mFontSize.setOnClickListener(this);
        myQrcode.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Needs initHeaderView to have set mHeader already.
        mHeader.setActionLeftVisible(View.GONE);
        mHeader.setActionRightVisible(View.GONE);
        mHeader.setActionTextTitle(getName());
        mHeader.showTitleBottonDiverInVisiable();

        // Refreshes the bound account only for the three message types listed below; other types
        // and null models are ignored.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
               if(messageModel != null){
                   int type = messageModel.getType();
                   // 自己的账号信息有变化时刷新
                   if (type == 201 ||
                           type == 204 ||
                           type == 1044 ) {
                       try {
                           account = MTCoreData.getDefault().getSelfInfo().getAccount();
                       } catch (Exception e) {
                           // Fallback when the self-info lookup throws, so the view model still
                           // gets the account from getCurrentAccount.
                           account = MTCoreData.getDefault().getCurrentAccount();
                           e.printStackTrace();
                       }
                       settingFragementVM.setAccount(account);
                       // Setting the variable again asks data binding to rebind, so the bound
                       // views pick up the new account.
                       dataBind.setSettingfg(settingFragementVM);
                   }
               }
            }

        });
        // Any LoginoutModel posted on the bus ends the logout flow through praseLoginOutInfo.
        disposable_loginout = MTRxBus.getDefault().tObservable(LoginoutModel.class).subscribe(new Consumer<LoginoutModel>() {
            @Override
            public void accept(LoginoutModel loginoutModel) throws Exception {
                praseLoginOutInfo(loginoutModel);
            }
        });
    }

    private void praseLoginOutInfo(LoginoutModel model) {
        if (model == null) {
            return;
        }
        // Both branches run the same two steps. A timeout code and any other code alike hide the
        // progress dialog that doLogout showed, then send the user back to login.
        if (model.getCode() == LoginOutType.LOGOUT_OUT_TIME.getValue()) {/*登录超时处理 正常退出的进度条在这里关闭*/
            hideLogouting();
            LoginManager.getInstance().logoutToLogin();
        } else {
            hideLogouting();
            LoginManager.getInstance().logoutToLogin();
        }
    }


    @Override
    public String getName() {
        return getString(R.string.setting);
    }

    /**
     * 初始化头部
     */
    private void initHeaderView(View root) {
        mHeader = (TMActionBar) root.findViewById(R.id.sf_header);
        if (mHeader != null) {
            setHeader();
            mHeader.setTMActionBarListener(this);/* 标题栏按钮监听 */
        }
    }

    public void setHeader() {
        // Blanks the left action text; initHeaderView calls it only when mHeader was found.
        mHeader.setActionLeftTxt("");
    }

    private void appClean() {
        // Built on every call, so a dialog left in the field by the logout prompt is not shown
        // with its message.
        dialog = new TMAlertDialog(getContext(), getString(R.string.clean_tip), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int count) {
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String msg, int count) {
                // Mode 0 shows the progress dialog before clearing starts; cleanUp later shows
                // mode 1.
                mLayerHelper.showCleanDialog(0);/*显示弹框*/
                // Five fixed folders under external storage are cleared, and clean also clears the
                // Glide image cache.
                clean(
                        Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/voice",
                        Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/image",
                        Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/cutimage",
                        Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/download",
                        Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/officialDownload");
                // The video cache is cleared on an io thread. One item is then emitted, so the
                // main-thread consumer runs once afterward and asks the media scanner to rescan
                // the external storage root. The scan callback does nothing.
                Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                                GSYVideoManager.instance().clearAllDefaultCache(getActivity());
                                e.onNext(new Object());
                                e.onComplete();
                            }
                        }).
                        subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        MediaScannerConnection.scanFile(getContext(), new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String s, Uri uri) {
                            }
                        });
                    }
                });

            }

            @Override
            public void singleOk(String msg, int count) {
            }
        });
        dialog.show();
    }


    private void doLogout() {
        // Nothing is torn down unless the user taps OK; cancel only dismisses the dialog and
        // clears the field.
        dialog = new TMAlertDialog(getContext(), getString(R.string.logout_tip), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int count) {
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String msg, int count) {
                // Order: cookies and the VPN session are cleared, progress is shown, downloads are
                // cancelled, then the async logout starts. The progress dialog stays up until
                // praseLoginOutInfo receives a LoginoutModel.
                Utils.clearWebviewCookie(getActivity());
                vpnLogout();  // 退出VPN
                showLogouting(getString(R.string.logouting));

                DownLoadManager.getInstance().cancelAllDownload();
                MTSDKCore.getDefault().asyncLoginOut();
                TrtcManager.getINSTANCE().onDestroyActivity(getActivity());
            }

            @Override
            public void singleOk(String msg, int count) {
            }
        });
        dialog.show();
    }

    public void showLogouting(String promote) {
        mLayerHelper.showProgressDialog(promote);
    }

    public void hideLogouting() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each disposable is nulled after dispose, so a repeated call skips it.
        if (null != disposable_loginout) {
            disposable_loginout.dispose();
            disposable_loginout = null;
        }
        if (null != subscribe) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    public void leftBtnClick() {

    }

    @Override
    public void rightBtnClick() {

    }

    @Override
    public void secRightClick() {

    }

    @Override
    public void finishBtnClick() {

    }

    @Override
    public void cleanUp() {
        // Message 1 shows the clean dialog in mode 1, and the delayed message 0 hides it 2000 ms
        // later. File download records are then reset and NativeExecutorService's info map is
        // emptied.
        handler.sendEmptyMessage(1);
        handler.postDelayed(() -> handler.sendEmptyMessage(0), 2000);
        resetDownloadStatus();
        LocalFileStorageManager.getInstance().getCacheImgFilePath();
        LocalFileStorageManager.getInstance().getVoicePath();
        NativeExecutorService.getInstance().getmInfoMap().clear();
    }


    public void clean(String... path) {
        // Passes this fragment as the CleanedCallBack together with every path, then
        // GlideCacheUtil clears the image cache. An empty path list passes through as an empty
        // array.
        Utils.clearCache(SettingFragment.this, path);
        GlideCacheUtil.getInstance().clearImageAllCache(getActivity());
    }

    public void resetDownloadStatus() {
        // Both person and group file records are set to the NOT_DOWNLOAD code, passed in its
        // decimal string form.
        MTCoreData.getDefault().resetPersonFileDownStatus(String.valueOf(FileDowmloadCode.NOT_DOWNLOAD.getCode()));
        MTCoreData.getDefault().resetGroupFileDownStatus(String.valueOf(FileDowmloadCode.NOT_DOWNLOAD.getCode()));
    }


    private void vpnLogout() {
        SangforAuth sangforAuth = SangforAuth.getInstance();
        if (sangforAuth != null) {
            // Logs out of the VPN only when the queried status equals 5; a missing SDK instance or
            // any other status skips logout.
            int vpnStatus = sangforAuth.vpnQueryStatus();
            if (vpnStatus == 5) {
                sangforAuth.vpnLogout();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This hook and the two overrides below forward each lifecycle event to the analytics
        // helper, so fragment page views are tracked.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
