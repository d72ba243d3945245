/*
 * Shows the dialog_tip_layout tip as a standalone screen. Its single button stores isShowAlert =
 * true in the alertDialog preferences and then closes the screen with a slide transition. Back
 * presses are routed through the same button, so the flag is written whichever way the user
 * leaves.
 */
package com.talvino.inner.activity.main.workbench;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AlertFolatActivity extends Activity{

    private TextView textView_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initListener();
    }

    private void initListener() {
        textView_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp =
                        TMApplication.getContext().getSharedPreferences("alertDialog", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isShowAlert", true);
                // commit writes the flag synchronously before finish runs.
                editor.commit();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initView() {
        textView_btn = (TextView) findViewById(R.id.text_btn);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity, and performClick then writes the flag
        // and calls finish again.
        textView_btn.performClick();
    }

    public int getLayoutId(){
        return R.layout.dialog_tip_layout;
    }

    /**
     * Every close path goes through here, so the slide-out transition is always applied.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

}
