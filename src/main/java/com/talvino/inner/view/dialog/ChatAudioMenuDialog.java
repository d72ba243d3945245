/*
 * Shows a bottom-anchored, full-width menu offering audio, video and cancel choices, and reports
 * the picked choice to a listener the caller supplies. The caller sets the listener through the
 * chainable setter before showing the dialog. onCreate sets the no-title style, onCreateView wires
 * all three rows to this one click handler, and onStart pins the window to the screen bottom.
 * Every choice dismisses the dialog, and the remaining lifecycle overrides only forward their
 * events to the Sensors Data tracking helper.
 */
package com.talvino.inner.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvino.inner.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ChatAudioMenuDialog extends DialogFragment implements View.OnClickListener {
    /**
     * May stay null; onClick then only dismisses, without reporting the choice to anyone.
     */
    private MenuClickListener menuClickListener;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public ChatAudioMenuDialog setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainBottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_chat_audio_menu_dialog, container, false);

        LinearLayout audio = (LinearLayout) view.findViewById(R.id.tv_chat_audio_menu_audio);
        LinearLayout video = (LinearLayout) view.findViewById(R.id.tv_chat_audio_menu_video);
        TextView cancel = (TextView) view.findViewById(R.id.tv_chat_audio_menu_cancel);

        audio.setOnClickListener(this);
        video.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the bottom, full-width, content-height layout is reapplied each
        // time the dialog becomes visible; the dialog's window already exists at this point.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chat_audio_menu_audio:
                // Dismissal comes before the callback, so a listener that opens another screen or
                // dialog does so with this menu already closing.
                dismiss();
                if (null != menuClickListener) {
                    menuClickListener.onAudioClick();
                }
                break;
            case R.id.tv_chat_audio_menu_video:
                dismiss();
                if (null != menuClickListener) {
                    menuClickListener.onVideoClick();
                }
                break;
            case R.id.tv_chat_audio_menu_cancel:
                dismiss();
                break;
        }
        // Runs after the switch for every click, cancel included.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Implemented by the caller; one of its methods fires per audio or video click, and none fires
     * for cancel.
     */
    public interface MenuClickListener {
        void onAudioClick();

        void onVideoClick();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
