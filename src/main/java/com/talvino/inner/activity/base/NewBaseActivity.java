/*
 * Base activity that applies a font-size theme, builds each screen through overridable hooks, and
 * handles navigation, analytics tracking and cleanup for its subclasses. onCreate picks a theme
 * from Constants.level and then, unless isDoStatusBarSelf returns true, styles the status bar,
 * inflates getLayoutId, wires the header and calls initViews and initListeners. After that it
 * registers with ActivityManager and checks the app status. Subclasses override the empty hooks
 * and header callbacks while the base keeps the lifecycle order. onDestroy unregisters the
 * activity and cancels HTTP requests tagged with TAG, and getResources pins the font scale to the
 * default.
 */
package com.talvino.inner.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.capability.log.L;
import com.talvino.inner.R;
import com.talvino.inner.activity.loading.LoadingActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.http.OkHttpManager;
import com.talvino.inner.constant.Constants;
import com.talvino.inner.util.ActivityUtil;
import com.talvino.inner.util.AppStatusManager;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.header.TMActionBar;
import com.umeng.analytics.MobclickAgent;

public class NewBaseActivity extends AppCompatActivity implements
        CreateInit,
        PublishActivityCallBack,
        TMActionBar.TMActionBarListener {
    public int keyboardHeight;
    public int navigationHeight;
    protected L l = new L(this.getClass().getSimpleName());
    protected RequestManager mGlideManager;
    public TMActionBar mHeader;
    public PresentationLayerFuncHelper mLayerHelper;
    /**
     * Runtime simple name of the concrete subclass, so each subclass gets its own tag; onDestroy
     * cancels HTTP requests under it.
     */
    public final String TAG = getClass().getSimpleName();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置字体大小
        int level = Constants.level;
        // Level 0 maps to the standard style, 1 to middle, and any other value, including
        // negatives, to large; setTheme runs before setContentView so the theme reaches the
        // inflated layout.
        if (level == 0) {
            setTheme(R.style.AppTheme_FontSizeStard);
        } else if (level == 1) {
            setTheme(R.style.AppTheme_FontSizeMiddle);
        } else {
            setTheme(R.style.AppTheme_FontSizeLarge);
        }
        System.out.println("BaseActivity savedInstanceState = [" + "onCreate" + "]");
        // A subclass returning true skips this whole block, not just the status bar styling, so it
        // must set its own content, header and listeners; mLayerHelper and mGlideManager then stay
        // null and checkAppStatus never runs.
        if (!isDoStatusBarSelf()) {
            //魅族的手机
            ActivityUtil.flymeSetStatusBarLightMode(getWindow(), true, R.color.app_status_bg_color);
            //小米的手机
            ActivityUtil.mIUISetStatusBarLightMode(getWindow(), true, R.color.app_status_bg_color);
            mGlideManager = Glide.with(this);
            mLayerHelper = new PresentationLayerFuncHelper(this);
            setContentView(getLayoutId());
            // Must follow setContentView because the header is looked up in the inflated layout.
            initHeaderAndLoadView();
            initViews(this, null);
            initListeners();
            // Paired with removeActivity in onDestroy.
            ActivityManager.getInstance().addActivity(this);
            Utils.setStatusbg(this, getResources().getColor(R.color.title_bule));
            // Runs last, so a status-0 redirect happens only after the activity is fully set up
            // and registered.
            checkAppStatus();
        }
    }

    /**
     * ChatListActivity is matched by simple name and gets NEW_TASK plus CLEAR_TOP, so an existing
     * instance is reused and the activities above it are cleared; every start plays the
     * slide-from-right transition.
     */
    @Override
    public void startActivity(Class<?> aClass, Bundle bundle) {
        Intent intent = new Intent(this, aClass);
        if (aClass.getSimpleName().equals("ChatListActivity")){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

    }

    @Override
    public void startActivityForResult(Class<?> aClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, aClass);
        // Unlike startActivity, only CLEAR_TOP is added here, without NEW_TASK.
        if (aClass.getSimpleName().equals("ChatListActivity")){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    /**
     * Subclasses are expected to override this with their layout resource.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews(Context cxt, View parentView) {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
    }

    /**
     * Text for the header's left button, applied by setHeader; empty by default.
     */
    public String getLeftTxt() {
        return "";
    }


    /**
     * Both the left and the finish header buttons close the activity by default, while the right
     * buttons do nothing unless overridden.
     */
    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public void finishBtnClick() {
        finish();
    }

    @Override
    public void rightBtnClick() {
    }

    @Override
    public void secRightClick() {
    }

    /**
     * Only layouts that contain R.id.sf_header get a header; otherwise mHeader stays null and no
     * header callbacks are wired.
     */
    public void initHeaderAndLoadView() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        if (mHeader != null) {
            setHeader();
            mHeader.setTMActionBarListener(this);
        }
    }

    public void setHeader() {
        mHeader.setActionLeftTxt(getLeftTxt());
    }



    @Override
    protected void onResume() {
        // Page-start tracking with getName runs only for non-fragment activities, but the
        // session-level onResume call always runs.
        TMApplication.currentActivityName = this.getClass().getName();
        super.onResume();
        if (!isFragmentActivity()) {
            MobclickAgent.onPageStart(getName());
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean isFragmentActivity() {
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: page end only for non-fragment activities, session pause always.
        if (!isFragmentActivity()) {
            MobclickAgent.onPageEnd(getName());
        }

        MobclickAgent.onPause(this);
    }


    @Override
    public void onBackPressed() {
        // If any dialog counted by mLayerHelper.isShowing is visible, back hides the progress
        // dialog and the alert instead of leaving; a visible clean dialog also consumes back but
        // is not hidden here.
        if (mLayerHelper != null && mLayerHelper.isShowing()) {
            mLayerHelper.hideProgressDialog();
            mLayerHelper.hideAlert();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        // Any exception from the bridge lookup, cast or cancellation is swallowed so
        // super.onDestroy still runs.
        try {
            ((OkHttpManager) BridgeFactory.getBridge("com.talvino.inner.HTTP", TMApplication.getContext())).cancelActivityRequest(TAG);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void openKeyBoard(View view){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null){
            // toggleSoftInput flips the keyboard state first, then showSoftInput asks for it on
            // the given view.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            inputManager.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
        }
    }
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token, so it works whichever view has focus.
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


    /**
     * Page name for analytics tracking; subclasses supply it.
     */
    @Override
    public String getName() {
        return null;
    }
    @Override
    public void finish() {
        super.finish();
        // Every finish, including the header buttons and checkAppStatus, plays the reverse slide.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {//非默认值
            // The call resets a non-default font scale before the base class handles the new
            // configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // For example, a system font scale of 1.3 is replaced by a default Configuration with
        // scale 1.0, so text size ignores the system font setting.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * 判断 APP状态
     */
    private void checkAppStatus() {
        int appRuntimeStatus = AppStatusManager.getInstance().getAppStatus();
        // On status 0 all tracked activities are removed, and LoadingActivity starts in a fresh
        // task while this one finishes; any other value lets the activity continue.
        if (appRuntimeStatus == 0) {
            ActivityManager.getInstance().removeAllActivity();
            Log.e("MainActivity check","all");
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    public boolean isDoStatusBarSelf() {
        return false;
    }


}
