/*
 * Base for dialog fragments that sit at the bottom of the screen. Subclasses supply a layout and
 * may override the height. onCreateView inflates that layout without attaching it, and onStart
 * resizes and anchors the dialog window each time the fragment starts.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 从底部弹出的设置弹窗：子类给出布局与高度
 */
public abstract class BaseSettingFragmentDialog extends DialogFragment {

    protected abstract int getLayoutId();

    /**
     * 弹窗高度，默认为屏幕高度的一半
     */
    protected int getHeight(DisplayMetrics dm) {
        // Integer half of the screen height, e.g. 2340 px gives 1170.
        return dm.heightPixels / 2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment, not this call, places the view in its
        // container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        // Attributes are applied after super.onStart on every start, so they hold again whenever
        // the fragment comes back.
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // With no dialog or window, nothing is resized and the layout still inflates.
        if (window != null) {
            // The window background becomes transparent, so only the inflated layout draws.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Full width, with the height taken from getHeight, so subclasses change only that
            // method to resize.
            wlp.height = getHeight(dm);
            window.setAttributes(wlp);
        }
    }
}
