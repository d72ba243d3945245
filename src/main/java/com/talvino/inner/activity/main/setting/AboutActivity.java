/*
 * Shows the About screen by binding the about layout to an AboutActivityVm and styling its header
 * bar. The view model is created with the activity and shared by the layout binding and the call
 * dialog. showAlert opens a two-button dialog showing the view model's call number; confirming
 * strips hyphens and opens the phone dialer with that number. Clicks go through onClick, which
 * reports each one to Sensors Data analytics.
 */
package com.talvino.inner.activity.main.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.talvino.inner.AboutDataBinding;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.util.viewmodel.AboutActivityVm;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private AboutDataBinding binding;
    /**
     * Created with the activity, so the layout binding and the dialog in showAlert read the same
     * instance.
     */
    private AboutActivityVm aboutActivityVm = new AboutActivityVm();
    private TMActionBar mHeader;
    private TMAlertDialog mAlertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout from getLayoutId and returns its binding; this must run before
        // initHeadView, which looks up the header inside the binding's root view.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        binding.setAbout(aboutActivityVm);
        initHeadView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initData() {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void initViews(Context context, View view) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
    }

    private void initHeadView() {
        // The cast assumes the view with id sf_header is a TMActionBar.
        mHeader = (TMActionBar) binding.getRoot().findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.about_mt));
        mHeader.setActionTextTitleColor(getResources().getColor(R.color.black));
        mHeader.setAction_containerbg(getResources().getColor(R.color.app_gray_btn_color));
        mHeader.setActionLeftDrawable(R.drawable.back_blue);
        mHeader.setLeftActionMarginLeft(-5);
        mHeader.showTitleBottonDiverInVisiable();
        // Header taps then reach leftBtnClick and rightBtnClick, which both just defer to
        // BaseActivity.
        mHeader.setTMActionBarListener(this);
    }

    private void showAlert() {
        // The call number itself is the dialog's message.
        mAlertDialog = new TMAlertDialog(this,  aboutActivityVm.getCallNum(), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        mAlertDialog.setOKText(getString(R.string.make_call));
        mAlertDialog.setCancelText(getString(R.string.cancel));
        mAlertDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String okContnet, int dialigType) {
                // Hyphens are dropped, so "400-123-4567" becomes "tel:4001234567"; ACTION_DIAL
                // only opens the dialer with the number filled in and does not place the call.
                String num = aboutActivityVm.getCallNum().replace("-", "");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + num));
                startActivity(intent);
            }

            @Override
            public void clickCancel(int dialigType) {

            }

            @Override
            public void singleOk(String okContnet, int dialigType) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
        // Runs after the switch for every click, whatever the view id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
