/*
 * A two-button alert that sends its clicks to a TMAlertDialogListener, which is taken from the
 * context when the context implements the interface. The title and content are stored first and
 * applied in onCreate, while the setters for the title and button texts write to the views
 * directly. Cancel and back both report clickCancel with the tag and dismiss. OK reports clickOk
 * and leaves the dialog open.
 */
package com.talvino.inner.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TMForLoadingActivityAlertDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String content;
    private TextView dialog_detail;
    private LinearLayout button_container_two;
    private Button cancel, ok;
    private Context context;
    private TMAlertDialogListener commDialogListener;
    /**
     * If setTag is never called, the listener receives the default -1.
     */
    private int tag = -1;
    private TextView titleTextView;
    private String btntext;

    /**
     * Call this before the dialog is first shown, because the values are read only in onCreate.
     * Null or empty values leave the layout's own texts in place.
     */
    public void setContentAndTitle(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public TMForLoadingActivityAlertDialog(Context context) {
        super(context, R.style.TMDialog);
        this.context = context;
        if (context instanceof TMAlertDialogListener) {
            commDialogListener = (TMAlertDialogListener) context;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_alert_loading);
        titleTextView = ((TextView) this.findViewById(R.id.dialog_title_new));
        dialog_detail = ((TextView) this.findViewById(R.id.dialog_detail_new));
        button_container_two = (LinearLayout) this.findViewById(R.id.dialog_two_btn_container);
        cancel = ((Button) this.findViewById(R.id.dialog_cancel_new));
        cancel.setOnClickListener(this);
        ok = ((Button) this.findViewById(R.id.dialog_ok_new));
        ok.setOnClickListener(this);
        if (GeneralUtils.isNotNullOrEmpty(title)) {
            titleTextView.setText(title);
        }
        if (GeneralUtils.isNotNullOrEmpty(content)) {
            dialog_detail.setText(content);
        }
    }

    public void setTag(int tag) {
        this.tag = tag;
    }


    /**
     * Unlike setContentAndTitle, these setters need the views found in onCreate, so they belong
     * after show. A null argument is ignored.
     */
    public void setTitle(String title) {
        if (title != null) {
            this.titleTextView.setText(title);
        }

    }


    public void setCancelText(String cancel) {
        if (cancel != null) {
            this.cancel.setText(cancel);
        }
    }


    public void setOKText(String ok) {
        if (ok != null) {
            this.ok.setText(ok);
        }
    }

    public interface TMAlertDialogListener {
        void clickCancel(int type);

        void clickOk(String btntext, int type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel_new:
                if (commDialogListener != null) {
                    commDialogListener.clickCancel(tag);
                }
                this.dismiss();
                break;
            case R.id.dialog_ok_new:
                if (commDialogListener != null) {
                    // The button text argument is always an empty string, and the dialog is not
                    // dismissed here.
                    commDialogListener.clickOk("", tag);
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onBackPressed() {
        if (commDialogListener != null) {
            commDialogListener.clickCancel(tag);
        }
        this.dismiss();
    }
}
