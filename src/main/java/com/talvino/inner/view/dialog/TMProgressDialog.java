/*
 * A loading dialog with an optional line of text. The title given at construction is shown when it
 * is non-empty; otherwise the text view is hidden.
 */
package com.talvino.inner.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;

/**
 * 自定义对话框
 */

public class TMProgressDialog extends ProgressDialog {
    private String title;
    private TextView mTxt;

    public TMProgressDialog(Context context, int theme) {
        super(context, R.style.MTDialog);
    }

    public TMProgressDialog(Context context) {
        super(context, R.style.MTDialog);
    }

    public TMProgressDialog(Context context, String title) {
        super(context, R.style.MTDialog);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loading_dialog);
        mTxt = this.findViewById(R.id.loading_dialog_txt);
        if (GeneralUtils.isNotNullOrEmpty(title)) {
            mTxt.setText(title);
        } else {
            mTxt.setVisibility(View.GONE);
        }
        // Outside touches are ignored, but back still cancels the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
    }

    /**
     * Needs onCreate to have run first. A non-empty message also reveals a text view hidden at
     * creation, and a null or empty message hides it again.
     */
    public void setLoadingMsg(String msg) {
        if (GeneralUtils.isNotNullOrEmpty(msg)) {
            mTxt.setText(msg);
            mTxt.setVisibility(View.VISIBLE);
        } else {
            mTxt.setVisibility(View.GONE);
        }
    }

}
