/*
 * Shows one centered line of text in a dialog, and the text can be set before or after the dialog
 * is shown: setTextMsg stores it in mText, and onCreate applies it once the layout exists.
 */
package com.talvino.inner.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.talvino.inner.R;

/**
 * 居中显示一句提示文字的对话框(例如"正在查询"), 点外面不关闭
 */
public class TMToastDialog extends Dialog {
    private TextView mTextView;
    private String mText;

    public TMToastDialog(Context context) {
        super(context, R.style.MTDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tm_toast_dialog);
        mTextView = findViewById(R.id.toast_dialog_txt);
        if (mText != null) {
            mTextView.setText(mText);
        }
        setCanceledOnTouchOutside(false);
    }

    public void setTextMsg(String msg) {
        mText = msg;
        // Before onCreate the view is still null, so the text waits in mText until onCreate
        // applies it.
        if (mTextView != null) {
            mTextView.setText(msg);
        }
    }
}
