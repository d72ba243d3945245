/*
 * A dialog that reports touches outside its window to a CancelDialogListener before the normal
 * touch handling runs.
 */
package com.talvino.inner.view.wheelPicker.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DateWheelPickerDialog extends Dialog {

    public CancelDialogListener getCancelDialogListener() {
        return cancelDialogListener;
    }

    public void setCancelDialogListener(CancelDialogListener cancelDialogListener) {
        this.cancelDialogListener = cancelDialogListener;
    }

    public interface CancelDialogListener{
        void setCancelDialog();
    }

    public DateWheelPickerDialog(Context context) {
        super(context);
    }

    public DateWheelPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    protected DateWheelPickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CancelDialogListener cancelDialogListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener is told first. The base Dialog then handles the same event, and for a
        // cancelable dialog that handling may also cancel it.
        if (cancelDialogListener != null && isOutOfBounds(getContext(), event)) {
            cancelDialogListener.setCancelDialog();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Coordinates are relative to the window. A point counts as outside only beyond the scaled
     * window-touch slop: with a slop of 16 and a decor view 1080 wide, x must be below -16 or
     * above 1096.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
