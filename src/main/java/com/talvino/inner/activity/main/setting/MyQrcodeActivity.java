/*
 * Shows the signed-in account's QR code, built by encrypting a payload of time and employee
 * number, next to the avatar, name and department. initData loads the avatar with Glide. Whether
 * that load succeeds or fails, requestFriendInfo then fetches the profile, caches it in
 * SharedPreferences and draws the code; if the request fails, the cached profile is used instead.
 * A Timer posts message 1 to the main-thread handler every minute to redraw the code, and the
 * tappable refresh text redraws at once and restarts the timer. Screen brightness is forced to
 * full while the screen is open and reset in onDestroy.
 */
package com.talvino.inner.activity.main.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.OkHttpUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.bean.friend.FriendBean;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.util.AESUtils;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.inner.view.header.TMActionBar;
import com.google.zxing.client.android.utils.ZXingUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Account;

import java.util.Timer;
import java.util.TimerTask;

public class MyQrcodeActivity extends NewBaseActivity implements View.OnClickListener {

    private ImageView imageView;

    /**
     * Holds the last encrypted payload that was drawn into the QR image.
     */
    private String qrCodeResult = "";
    private TextView name_and_number_tv;
    private TextView depart_tv;
    private TextView fresh_tv;
    private TMRoundImageView user_head_iv;
    private String userName;
    private String timestamp;
    private String userId;
    private String employeeNo;
    /**
     * Circular avatar from Glide, used as the QR logo; stays null if the avatar load failed.
     */
    private Bitmap logoBitmap;

    /**
     * Created in startTimerTask and cancelled and nulled in disInvalidTimer.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Built while the activity is constructed on the main thread, so messages posted from the
     * timer thread run their UI work here. Message 1 redraws the code; message 2 rebuilds the
     * refresh text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // employeeNo is set only after a profile fetch or a cache read, so ticks that
                    // arrive before then draw nothing.
                    if (employeeNo == null) {
                        break;
                    }
                    // Only this one fixed user id gets the variant with the avatar logo; every
                    // other id gets a plain code. The same test is repeated wherever createQRImage
                    // is called.
                    if(userId.equals("qjv7Gp6uUAU")) {
                        createQRImage(true);
                    }else{
                        createQRImage(false);
                    }
                    break;
                case 2:
                    setSpannableText();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before initData writes to them, and initListener needs the
        // mHeader that initViews assigns.
        setContentView(getLayoutId());
        initViews();
        initData();
        initListener();
        // 1f requests full brightness for this window only.
        setWindowBrightness(1f);
    }

    @Override
    public void initData() {
        // Created here because requestFriendInfo shows its progress dialog through this helper.
        mLayerHelper = new PresentationLayerFuncHelper(this);
        setSpannableText();
        showUserInfo();
        startTimerTask();
    }

    private void showUserInfo() {
        Account account = MTCoreData.getDefault().getCurrentAccount();
        userName = account.getUserNickName();
        userId = account.getUserId();
        String url = APPConfiguration.getFriendHeadUriByHeadType("" + account.getUserHeadType(),
                "" + account.getUserHeadId());
        RequestOptions optionsHead = new RequestOptions();
        // The circular transform makes the same bitmap serve as the round header image and as the
        // QR logo.
        optionsHead.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate().transform(new GlideCircleTransform());
        Glide.with(this).asBitmap().load(url).apply(optionsHead).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                user_head_iv.setImageBitmap(resource);
                logoBitmap = resource;
                // The profile is requested only after the avatar settles, so logoBitmap is already
                // set when the logo variant is drawn. Both branches continue, so a failed avatar
                // still produces a code.
                requestFriendInfo(userId);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                user_head_iv.setImageResource(R.drawable.icon_default_head_img);
                requestFriendInfo(userId);
            }
        });
    }

    //请求完好友信息之后再去生成二维码图片
    public void requestFriendInfo(String folderUserId){
        mLayerHelper.showProgressDialog("正在生成二维码");
        // For user id abc the request goes to the server URL plus "/user/info/abc.json?type=0".
        String url = APPConfiguration.getServerHttpUrl() + "/user/info/" + folderUserId + ".json?type=0";
        OkHttpUtil.getInstance().requestAsyncGetEnqueueByTagWithNoCode(url, "", new ITRequestResult<FriendBean>() {
            @Override
            public void onSuccessful(FriendBean entity) {
                mLayerHelper.hideProgressDialog();
                // The response is used only if its user id matches the id held by DataWatcher. A
                // mismatch shows a toast and skips both the cache write and the drawing.
                if(DataWatcher.getInstance().getUserId().equals(entity.getUserId())){
                    saveUserInfoToSharePrefrence(entity);
                    refreshUserInfo(entity);
                    if(entity.getUserId().equals("qjv7Gp6uUAU")) {
                        createQRImage(true);
                    }else{
                        createQRImage(false);
                    }
                }else{
                    Toast.makeText(MyQrcodeActivity.this, "用户信息错误，二维码生成失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message, int code, FriendBean entity) {
                mLayerHelper.hideProgressDialog();
                // On network failure the code is rebuilt from the profile cached on an earlier
                // success.
                useSharePreferenceToCreateQRImage();
            }

            @Override
            public void onCompleted() { }
        },FriendBean.class);
    }

    private void saveUserInfoToSharePrefrence(FriendBean friendBean) {
        // Each user has their own preferences file, for example "MyQrcodeabc" for user abc. commit
        // writes synchronously before returning.
        String key = "MyQrcode" + friendBean.getUserId();
        MTSDKCore.getDefault().getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE)
                .edit()
                .putString("employeeNo", friendBean.getEmployeeNo())
                .putString("userid", friendBean.getUserId())
                .putString("duty", friendBean.getDuty())
                .putString("name", friendBean.getName())
                .commit();
    }

    private void useSharePreferenceToCreateQRImage() {
        String key = "MyQrcode" + userId;
        SharedPreferences share = MTSDKCore.getDefault().getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        String curId = share.getString("userid", "");
        // The cache counts only if its stored id matches. When the file was never written, the ""
        // default cannot match a non-empty userId, so the user sees a network toast and blank
        // labels instead of a code.
        if(curId.equals(userId)){
            employeeNo = share.getString("employeeNo", "");
            String duty = share.getString("duty", "");
            String name = share.getString("name", "");
            name_and_number_tv.setText(name + "  " + employeeNo);
            depart_tv.setText(duty);
            if(curId.equals("qjv7Gp6uUAU")) {
                createQRImage(true);
            }else{
                createQRImage(false);
            }
        }else{
            ToastUtil.showOkToast(this, getString(R.string.network_not_available));
            refreshUserInfoErrorMsg();
        }
    }

    public void refreshUserInfo(FriendBean friendBean){
        name_and_number_tv.setText(friendBean.getName() + "  " + friendBean.getEmployeeNo());
        depart_tv.setText(friendBean.getDuty());
        // These fields feed the next timer ticks, which redraw using employeeNo.
        userId = friendBean.getUserId();
        employeeNo = friendBean.getEmployeeNo();
    }

    public void refreshUserInfoErrorMsg(){
        name_and_number_tv.setText("");
        depart_tv.setText("");
    }

    public void  startTimerTask() {
        // A fresh Timer is created on each call, so callers cancel the previous one first, as the
        // refresh span does through disInvalidTimer.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                l.info("每分钟刷新一次");
                handler.sendEmptyMessage(1);
            }
        };
        // The first tick comes after 60000 ms, then one every 60000 ms. run() executes on the
        // timer's own thread, so it only posts to the handler.
        timer.schedule(timerTask, 60000, 60000);
    }

    public void setSpannableText(){
        String content = getResources().getString(R.string.my_qrcode_refresh);
        SpannableString ss2 = new SpannableString(content);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                disInvalidTimer();
                // The label becomes a plain "refreshed" text. Message 2, 2000 ms later, rebuilds
                // the clickable span, and the restarted timer puts the next automatic refresh a
                // full minute after the tap.
                fresh_tv.setText("已刷新");
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessageDelayed(2, 2000);
                startTimerTask();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.argb(255, 67, 135, 198));
                ds.setUnderlineText(false);
            }
        };
        // Only the last two characters of the resource string are clickable; for a 10-character
        // string that is indices 8 and 9. The string must be at least two characters long.
        ss2.setSpan(clickableSpan2, content.length() - 2, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for the ClickableSpan to receive taps; a highlight color of
        // 0 is transparent, so a tap shows no highlight.
        fresh_tv.setMovementMethod(LinkMovementMethod.getInstance());
        fresh_tv.setHighlightColor(0);
        fresh_tv.setText(ss2);
    }

    public void createQRImage(boolean isFocusQrcode) {
        // The payload is "time|employeeNo|prirator". For example, employeeNo 1234 gives
        // "<time>|1234|prirator". The time part makes each refresh produce a different code.
        timestamp = TimeHelper.getQrcodeTime();
        try {
            // Any exception from encryption or drawing lands in the catch below, which shows the
            // failure toast.
            qrCodeResult = AESUtils.encrypt(timestamp+"|"+employeeNo+"|"+"prirator", AESUtils.key_oa);
            l.info("createQRImage" + qrCodeResult);
            String customerNo = AESUtils.decrypt(qrCodeResult, AESUtils.key_oa);
            l.info("createQRImage" + customerNo);
            // An empty result stops here before any bitmap is built.
            if (TextUtils.isEmpty(qrCodeResult)) {
                Toast.makeText(this, "字符串不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            //生成二维码带logo
            Bitmap qrCodeBitmap;
            if(isFocusQrcode){
                // The logo variant is drawn at DensityUtil.dip2px(270) with the avatar bitmap; the
                // plain variant takes only the payload.
                qrCodeBitmap = ZXingUtils.createQRCodeWithLogo(qrCodeResult, DensityUtil.dip2px(270), logoBitmap);
            }else{
                qrCodeBitmap = ZXingUtils.createQRImage(qrCodeResult);
            }
            //生成二维码
            if (qrCodeBitmap != null) {
                imageView.setImageBitmap(qrCodeBitmap);
            } else {
                Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void disInvalidTimer(){
        // Both are nulled after cancelling because a cancelled java.util.Timer cannot schedule
        // again, so startTimerTask must create new instances.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }



    public void initViews() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionRightVisible(View.GONE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getName());
        mHeader.showTitleBottonDiverInVisiable();
        imageView = (ImageView) findViewById(R.id.imageView);
        user_head_iv = (TMRoundImageView) findViewById(R.id.user_head_iv);
        name_and_number_tv = (TextView) findViewById(R.id.name_and_number_tv);
        depart_tv = (TextView) findViewById(R.id.depart_tv);
        fresh_tv = (TextView) findViewById(R.id.fresh_tv);
    }

    public void initListener() {
        mHeader.setTMActionBarListener(this);
    }

    @Override
    public String getName() {
        return getString(R.string.app_qrcode);
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public void finishBtnClick() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishBtnClick();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first and pending handler messages are then removed, so no redraw
        // runs after destruction. -1f hands brightness back to the user's system setting.
        super.onDestroy();
        disInvalidTimer();
        handler.removeCallbacksAndMessages(null);
        setWindowBrightness(-1f);
    }

    @Override
    public void onClick(View v) {
        // Header actions come through the action-bar listener; this only reports the click to
        // analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 设置当前屏幕亮度的值，0.0f~1.0f
     * @param brightness
     */
    private void setWindowBrightness(float brightness) {
        // Only this window's attributes change; the system brightness setting is untouched.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }
}
