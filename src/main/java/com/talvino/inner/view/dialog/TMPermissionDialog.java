/*
 * Shows a permission explanation that the user cannot cancel with back or an outside touch. Its
 * single button reports nextBtnClick to a listener, which is taken from the context or set later.
 */
package com.talvino.inner.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvino.inner.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 权限针对用户权限的描述对话框
 */
public class TMPermissionDialog extends Dialog implements View.OnClickListener {
    private Button mNxtBtn;
    private PermissionDialogListener listener;

    public TMPermissionDialog(Context context) {
        super(context, R.style.TMDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (context instanceof PermissionDialogListener) {
            listener = (PermissionDialogListener) context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_tm_permission_alert);
        mNxtBtn = (Button) this.findViewById(R.id.per_dialog_ok);
        mNxtBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is only tracked and the dialog stays open, since it cannot
        // be cancelled.
        if (listener != null) {
            listener.nextBtnClick();
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Replaces any listener picked up from the context in the constructor.
     */
    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    public interface PermissionDialogListener {
        void nextBtnClick();
    }
}
