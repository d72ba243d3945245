/*
 * Offers a choice between camera and album and forwards the tapped option to a TMDialogListener.
 * The listener comes from the context when the context implements the interface, or from
 * setListener. Back and outside touches cancel the dialog.
 */
package com.talvino.inner.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvino.inner.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 对话框
 */

public class TMPictureChooseDialog extends Dialog implements View.OnClickListener {

    private TextView mCamera;
    private TextView mPicture;
    private TMDialogListener listener;

    public TMPictureChooseDialog(Context context) {
        super(context, R.style.TMDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (context instanceof TMDialogListener) {
            listener = (TMDialogListener) context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_tm_picture_choose_alert);
        mCamera = (TextView) this.findViewById(R.id.camera);
        mPicture = (TextView) this.findViewById(R.id.album);
        mCamera.setOnClickListener(this);
        mPicture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener the click is only tracked and the dialog stays open.
        if (listener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.camera:
                listener.cameraClick();
                break;
            case R.id.album:
                listener.albumClick();
                break;
            default:
                break;
        }
        // Every click with a listener dismisses the dialog after calling at most one of
        // cameraClick or albumClick. An unknown id calls neither.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(TMDialogListener listener) {
        this.listener = listener;
    }

    public interface TMDialogListener {
        void cameraClick();

        void albumClick();
    }
}
