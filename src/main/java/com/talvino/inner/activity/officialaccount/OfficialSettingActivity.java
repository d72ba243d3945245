/*
 * Shows an official account's avatar, name, signature and a message-reminder toggle, and sends
 * toggle changes to a presenter. initData reads the "officialId" extra and gives it to the
 * presenter before attaching this view. It then looks the account up in the local core data and
 * fills the views. The presenter reports back through setOfficialSetting, resetOfficialSetting and
 * showMsg. The background reuses the avatar URL under a near-opaque colour layer, and the header
 * title hides once the scroll view has moved more than 30 pixels.
 */
package com.talvino.inner.activity.officialaccount;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.biz.official.IOfficialSettingView;
import com.talvino.inner.biz.official.OfficialSettingPresenter;
import com.talvino.inner.constant.FTHttpInterface;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.HeadZoomScrollView;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.OfficialAccountInfo;

public class OfficialSettingActivity extends BaseActivity<OfficialSettingPresenter> implements IOfficialSettingView, View.OnClickListener, HeadZoomScrollView.OnScrollListener {

    private ToggleButton mOfficialRemind;
    private String officialId;
    private TMRoundImageView avatr;
    private TextView nameTv;
    private TextView signTv;
    private HeadZoomScrollView scrollView_detail;
    private ImageView image_bg;
    /**
     * Stays null when the id extra is missing or empty. In that case initData returns before any
     * view is filled and before initBgImage, which reads this field, is called.
     */
    private OfficialAccountInfo accountInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_official_setting;
    }

    @Override
    public void initViews(Context mContext, View view) {
        nameTv = (TextView) findViewById(R.id.official_name);
        avatr = (TMRoundImageView) findViewById(R.id.avatar);
        signTv = (TextView) findViewById(R.id.official_sign);
        mOfficialRemind = (ToggleButton) findViewById(R.id.official_remind);
        image_bg = (ImageView) findViewById(R.id.image_bg);
        scrollView_detail = (HeadZoomScrollView) findViewById(R.id.scrollView_detail);
        //初始化Presenter
        presenter = new OfficialSettingPresenter();
    }

    @Override
    public void initListeners() {
        mOfficialRemind.setOnClickListener(this);
        scrollView_detail.setOnScrollListener(this);
    }

    @Override
    public void initData() {

        // The id goes to the presenter and the view is attached before the empty check, so the
        // presenter is set up even when no account is shown.
        officialId = getIntent().getStringExtra("officialId");
        presenter.setOfficialId(officialId);
        presenter.attachView(this);

        if (GeneralUtils.isNullOrEmpty(officialId)) {
            return;
        }
        accountInfo = MTCoreData.getDefault().findOfficialAccount(MTCoreData.getDefault().getUserid(), officialId);
        mGlideManager.load(officialHeadUrl(accountInfo.getHeadId())).into(avatr);
        nameTv.setText(accountInfo.getNickName());
        signTv.setText(accountInfo.getSignature());
        // MessageSetting is compared as a string: "0" leaves the toggle unchecked and any other
        // value checks it.
        mOfficialRemind.setChecked(!accountInfo.getMessageSetting().equals("0"));

        mHeader.setActionTextTitle(getName());
        mHeader.getAction_container().setBackgroundResource(R.color.translucent);
        mHeader.showTitleBottonDiverInVisiable();

        initBgImage();
    }

    @Override
    public String getName() {
        return getResources().getString(R.string.setting);
    }

    @Override
    public void setOfficialSetting(long msgSeting) {
        // Numeric setting from the presenter: 0 unchecks the toggle, and any other value, for
        // example 1 or -1, checks it.
        if (msgSeting == 0) {
            mOfficialRemind.setChecked(false);
        } else {
            mOfficialRemind.setChecked(true);
        }
    }

    @Override
    public void showMsg(String message) {
        ToastUtil.showOkToast(this, message);
    }

    @Override
    public void resetOfficialSetting(boolean isOpen) {
        // Sets the toggle to the opposite of the argument: isOpen true unchecks it and false
        // checks it.
        if (isOpen) {
            mOfficialRemind.setChecked(false);
        } else {
            mOfficialRemind.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's subscription and then drops its reference once the activity is
        // destroyed.
        presenter.subscribe.dispose();
        presenter.subscribe = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.official_remind://设置公众号消息提醒开关
                if (null != presenter) {
                    // A ToggleButton flips its checked state before the click listener runs, so
                    // isChecked here is the new state the user just chose.
                    presenter.setOfficialSetting(officialId, mOfficialRemind.isChecked());
                }
                break;
            default:
                break;
        }
        // Analytics click tracking runs for every view routed here, not only the toggle.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * LayerDrawable draws its array in order, so the solid bgColor layer sits on top of the image.
     * Its alpha of 245 out of 255 (about 96%) lets the image show only faintly through the tint.
     */
    private void changeColor(Drawable drawable, int bgColor) {
        Drawable drawablCover = new ColorDrawable(bgColor);
        drawablCover.setAlpha(245);

        LayerDrawable ld = new LayerDrawable(new Drawable[]{drawable, drawablCover});
        image_bg.setImageDrawable(ld);
        image_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Success tints the loaded avatar, and failure tints the bundled officialhead drawable
     * instead, so the header always gets a background.
     */
    public void initBgImage() {
        mGlideManager
                .load(officialHeadUrl(accountInfo.getHeadId()))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady( Drawable resource,  Transition<? super Drawable> transition) {
                        changeColor(resource, getResources().getColor(R.color.title_bule));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        changeColor(getResources().getDrawable(R.drawable.officialhead), getResources().getColor(R.color.title_bule));
                    }
                });
    }

    /**
     * Substitutes headId into the format template; the same URL feeds both the avatar and the
     * background.
     */
    public String officialHeadUrl(String headId) {
        return String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, headId);
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // t is the new vertical scroll offset: t = 31 hides the header title, while t = 30 or less
        // shows it again.
        if (t > 30) {
            mHeader.setActionTextTitleVisible(View.GONE);
        } else {
            mHeader.setActionTextTitleVisible(View.VISIBLE);
        }

    }

}
