/*
 * Lets the user preview one of three font-size levels and applies a new choice by restarting the
 * app. initData fills the list adapter with three labels at the current Constants.level and
 * registers this activity with SetTextSizeView. The view's onPointResult callbacks then update the
 * preview and the pending position. Leaving with an unchanged level closes normally. Leaving with
 * a different level, by header or back key, asks for confirmation, then saves the level under
 * "adjustFontSize" and restarts.
 */
package com.talvino.inner.activity.main.setting;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.constant.Constants;
import com.talvino.inner.sdkServices.KillSelfService;
import com.talvino.inner.view.adapter.FontSizeAdapter;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.inner.view.setting.OnPointResultListener;
import com.talvino.inner.view.setting.SetTextSizeView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * 字体大小调节页面
 *
 */

public class FontSizeActivity extends BaseActivity implements OnPointResultListener {
    private TMActionBar mHeader;
    private ListView listView;
    private ArrayList<String> contents;
    private SetTextSizeView sizeView;
    private FontSizeAdapter adapter;
    /**
     * Pending level; equals Constants.level until the slider reports another point, and leaving
     * compares the two.
     */
    private int position = 0;
    /**
     * Created on first use and reused afterwards.
     */
    private TMAlertDialog dialog;

    @Override
    public void initViews(Context context, View v) {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.adjust_font_size_title));

        listView = (ListView) findViewById(R.id.font_listview);

        sizeView = (SetTextSizeView) findViewById(R.id.myseekbar);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

        String[] fontSizeList = new String[]{
                getString(R.string.font_size_1),
                getString(R.string.font_size_2),
                getString(R.string.font_size_3)};
        contents = new ArrayList<>(Arrays.asList(fontSizeList));
        // The adapter starts at the level currently in effect, and onPointResult changes it later.
        adapter = new FontSizeAdapter(this, contents, Constants.level);
        listView.setAdapter(adapter);

        sizeView.setOnPointResultListener(this);
        position = Constants.level;
    }

    @Override
    public String getName() {
        return getString(R.string.adjust_font_size_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_font_size;
    }

    @Override
    public void leftBtnClick() {
        // Example: with level 1 in effect, moving to 2 and then back to 1 leaves position at 1, so
        // back closes without the dialog.
        if (position == Constants.level) {
            super.leftBtnClick();
        } else {
            // 提示用户是否真要修改
            showDialog();
        }
    }

    @Override
    public void onPointResult(int position) {
        // Only the preview and the pending level change here; nothing is saved until the dialog is
        // confirmed.
        adapter.adjustSize(position);
        this.position = position;
    }

    /**
     * 重启程序
     *
     * @param context
     * @param delayTime
     */
    private void restartApplication(Context context, long delayTime) {
        // 现将程序打开首页
        Intent mIntent = new Intent(context, MainActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, an existing MainActivity is brought forward and the
        // activities above it are cleared, instead of a new instance being stacked.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        // 通过服务杀死自己应用
        Intent intent = new Intent(context, KillSelfService.class);
        intent.putExtra("packagename", context.getPackageName());
        intent.putExtra("delayed", delayTime);
        context.startService(intent);
        // System.exit ends the process right after the service start request, so nothing placed
        // after this line would run.
        System.exit(0);
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = new TMAlertDialog(this, getString(R.string.restart_app), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        // The listener is replaced on every call; only singleOk acts, so the other callbacks leave
        // the pending level unsaved.
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String content, int id) {

            }

            @Override
            public void clickCancel(int id) {

            }

            @Override
            public void singleOk(String content, int id) {
                // The level is written before restartApplication is called, because that call
                // exits the process.
                SharepreferenceUtil.putInt(FontSizeActivity.this, "adjustFontSize", position);
                restartApplication(FontSizeActivity.this, 1000);
            }
        });
        dialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through leftBtnClick and consumed, so the hardware key gets the same
        // check as the header button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftBtnClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
