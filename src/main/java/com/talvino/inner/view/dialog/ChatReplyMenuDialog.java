/*
 * Shows a bottom-anchored, full-width menu with edit, delete and cancel for one list item, and
 * reports the choice together with that item's position. The caller chains setPosition and
 * setMenuClickListener before showing the dialog. Position defaults to 0 and is passed back
 * unchanged, so the caller decides which index it refers to. Each choice dismisses the dialog
 * before the listener is called, and the remaining lifecycle overrides only forward their events
 * to the Sensors Data tracking helper.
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
import android.widget.TextView;

import com.talvino.inner.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ChatReplyMenuDialog extends DialogFragment implements View.OnClickListener {
    /**
     * May stay null; edit and delete then behave like cancel and only dismiss.
     */
    private MenuClickListener menuClickListener;

    /**
     * Not interpreted here: it is stored and handed back in both callbacks, and if never set it is
     * 0.
     */
    private int position = 0;

    /**
     * Returns this so it can be chained with setPosition.
     */
    public ChatReplyMenuDialog setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public ChatReplyMenuDialog setPosition(int position) {
        this.position = position;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainBottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_chat_reply_menu_dialog, container, false);

        TextView eidt = (TextView) view.findViewById(R.id.tv_chat_reply_menu_eidt);
        TextView delete = (TextView) view.findViewById(R.id.tv_chat_reply_menu_delete);
        TextView cancel = (TextView) view.findViewById(R.id.tv_chat_reply_menu_cancel);

        eidt.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on each start: anchors the window to the bottom at full width and content
        // height.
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
            case R.id.tv_chat_reply_menu_eidt:
                // Dismisses first, then reports, so the listener acts with this menu already
                // closing.
                dismiss();
                if (null != menuClickListener) {
                    menuClickListener.onEditClick(position);
                }
                break;
            case R.id.tv_chat_reply_menu_delete:
                dismiss();
                if (null != menuClickListener) {
                    menuClickListener.onDeleteClick(position);
                }
                break;
            case R.id.tv_chat_reply_menu_cancel:
                dismiss();
                break;
        }
        // Tracked after the switch for every click, cancel included.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Both callbacks receive the position given through setPosition, or 0 if it was never called.
     */
    public interface MenuClickListener {
        void onEditClick(int position);

        void onDeleteClick(int position);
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
