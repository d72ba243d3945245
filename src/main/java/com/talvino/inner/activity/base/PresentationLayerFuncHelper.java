/*
 * Lazily creates one instance of each dialog type for a context and reuses it, so repeated show
 * calls update the existing dialog rather than stacking new ones. Each dialog show method builds
 * its dialog on first use or otherwise pushes new text or theme into it, and calls show only when
 * it is not already visible. Each dialog hide method dismisses only a dialog that is showing.
 * isShowing reports whether the alert, progress or clean dialog is visible, which NewBaseActivity
 * uses so that back closes dialogs before leaving.
 */
package com.talvino.inner.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMCleanDialog;
import com.talvino.inner.view.dialog.TMForLoadingActivityAlertDialog;
import com.talvino.inner.view.dialog.TMProgressDialog;
import com.talvino.inner.view.dialog.TMToastDialog;

public class PresentationLayerFuncHelper implements PresentationLayerFunc {
    protected TMAlertDialog mAlertDialog;
    protected TMProgressDialog mProgressDialog;

    public TMToastDialog mToastDialog;
    public TMCleanDialog mCleanDialog;
    /**
     * Used to create every dialog, show toasts, resolve string resources and reach the input
     * method service.
     */
    private Context context;

    public TMAlertDialog getAlertDialog() {
        return mAlertDialog;
    }

    public PresentationLayerFuncHelper(Context context) {
        this.context = context;
    }

    @Override
    public void showToast(String toast) {
        ToastUtil.showOkToast(context, toast);
    }

    @Override
    public void showToast(int toast) {
        ToastUtil.showOkToast(context, toast);
    }

    @Override
    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new TMProgressDialog(context, msg);
        } else {
            // A second call with a new message while the dialog is visible only changes its text.
            mProgressDialog.setLoadingMsg(msg);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void showCleanDialog(int msg) {
        if (mCleanDialog == null) {
            mCleanDialog = new TMCleanDialog(context,msg);
        } else {
            mCleanDialog.setCleanType(msg);
        }
        if (!mCleanDialog.isShowing()) {
            mCleanDialog.show();
        }
    }

    public void showToastDialog(int msgId) {
        if (mToastDialog == null) {
            mToastDialog = new TMToastDialog(context);
        }
        // Text is set after show and only when the dialog was not yet showing; a call while it is
        // visible keeps the old text.
        if (!mToastDialog.isShowing()) {
            mToastDialog.show();

            mToastDialog.setTextMsg(context.getString(msgId));
        }
    }

    public void hideToastDialog() {
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }

    @Override
    public void hideCleanDialog() {
        if (mCleanDialog != null && mCleanDialog.isShowing()) {
            mCleanDialog.dismiss();
        }
    }

    @Override
    public void showProgressDialog(int msgId) {
        // Resolves the string resource, then delegates to the String overload.
        showProgressDialog(context.getString(msgId));
    }

    @Override
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showSoftKeyboard(View view) {
    }

    @Override
    public void hideSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Hides the keyboard using the view's own token, then clears the view's focus.
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    @Override
    public void hideSoftKeyboard() {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than hides, and only while the input method is active.
        if (manager.isActive())
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void showAlert(String title, String content) {
        // All showAlert overloads share mAlertDialog, so on reuse the theme is reset to
        // HAS_TITLE_TWO along with the new title and content, in case another overload left a
        // different theme.
        if (mAlertDialog == null) {
            mAlertDialog = new TMAlertDialog(context, title, content);
        } else {
            mAlertDialog.setTitle(title);
            mAlertDialog.setDialogTheme(TMAlertDialog.MTDIALOG_THEME.HAS_TITLE_TWO);
            mAlertDialog.setContent(content);
        }
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    @Override
    public void showAlert(String content, TMAlertDialog.MTDIALOG_THEME theme) {
        // On reuse the dialog keeps whatever title it last had; only the theme and content change.
        if (mAlertDialog == null) {
            mAlertDialog = new TMAlertDialog(context, content, theme);
        } else {
            mAlertDialog.setDialogTheme(theme);
            mAlertDialog.setContent(content);
        }
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    @Override
    public void showAlert(String content, TMAlertDialog.MTDIALOG_THEME theme, String title) {
        if (mAlertDialog == null) {
            // The constructor takes an empty string first, then content, title and theme.
            mAlertDialog = new TMAlertDialog(context, "", content, title, theme);
        } else {
            // On reuse the title, theme and content change.
            mAlertDialog.setTitle(title);
            mAlertDialog.setDialogTheme(theme);
            mAlertDialog.setContent(content);
        }
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    @Override
    public void setAlertDialogCancelable(boolean canCancel) {
        // Affects only an alert that already exists, so call it after a showAlert. When not
        // cancelable, the key listener consumes the first Back event (repeat count 0) and passes
        // on other keys; passing true removes that listener.
        if (mAlertDialog != null) {
            mAlertDialog.setCancelable(canCancel);
            mAlertDialog.setCanceledOnTouchOutside(canCancel);
            if (!canCancel) {
                mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        return keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0;
                    }
                });
            } else {
                mAlertDialog.setOnKeyListener(null);
            }
        }
    }

    @Override
    public void hideAlert() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        // The toast dialog and the loading-activity alert are not counted here.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return true;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return true;
        }
        if (mCleanDialog != null && mCleanDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Kept apart from mAlertDialog, so it is neither counted by isShowing nor hidden by hideAlert.
     */
    public TMForLoadingActivityAlertDialog tmForLoadingActivityAlertDialog;

    public TMForLoadingActivityAlertDialog getTmForLoadingActivityAlertDialog() {
        return tmForLoadingActivityAlertDialog;
    }

    public void showTMForLoadingActivityAlert(String title, String content) {
        if (tmForLoadingActivityAlertDialog == null) {
            tmForLoadingActivityAlertDialog = new TMForLoadingActivityAlertDialog(context);
        }
        // Title and content are set on every call, even when the dialog is already showing.
        tmForLoadingActivityAlertDialog.setContentAndTitle(title, content);
        if (!tmForLoadingActivityAlertDialog.isShowing()) {
            tmForLoadingActivityAlertDialog.show();
        }
    }
}
