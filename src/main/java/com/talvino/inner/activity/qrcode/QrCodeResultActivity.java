/*
 * Shows a scanned string that is neither a login code nor a link, as started by
 * QrCodeUtils.dealWithQrcodeResult with a "result" extra; the header buttons and back each return
 * result code 100 with the launching intent.
 */
package com.talvino.inner.activity.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.view.header.TMActionBar;

public class QrCodeResultActivity extends NewBaseActivity {
    private TextView qrcode_result_content;

    private String qrCodeResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData, because initData writes into the text view that
        // initViews looks up.
        setContentView(getLayoutId());
        initViews();
        initData();
        initListener();
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras the text view stays empty; a missing "result" key reads as "".
        if (bundle != null) {
            qrCodeResult = bundle.getString("result", "");
            qrcode_result_content.setText(qrCodeResult);
        }
    }

    public void initViews() {
        qrcode_result_content = (TextView) findViewById(R.id.qrcode_result_content);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionRightVisible(View.GONE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionFinishVisible(View.VISIBLE);
        mHeader.setActionFinishText(R.string.qrcode_result_back);
    }

    public void initListener() {
        mHeader.setTMActionBarListener(this);
    }

    @Override
    public void leftBtnClick() {
        // Returns code 100 with the launching intent so the caller can tell that this screen was
        // left.
        setResult(100, getIntent());
        finish();
    }

    @Override
    public void finishBtnClick() {
        setResult(100, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the finish button, so the caller receives the same
        // result code.
        finishBtnClick();
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_result;
    }
}
