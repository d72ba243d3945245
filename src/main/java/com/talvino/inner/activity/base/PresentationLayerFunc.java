/*
 * Declares the shared screen-level UI operations: toasts, a progress dialog, a clean dialog,
 * soft-keyboard control and alert dialogs. Most of them come as show and hide pairs, with
 * overloads that take either a String or an int. The alert overloads differ in whether a title and
 * a TMAlertDialog theme are given, and setAlertDialogCancelable and hideAlert act on that alert.
 */
package com.talvino.inner.activity.base;

import android.view.View;

import com.talvino.inner.view.dialog.TMAlertDialog;

/**
 * 界面层的公共功能: 提示、进度框、清理框、软键盘、提示框
 */
public interface PresentationLayerFunc {

    void showToast(String toast);

    void showToast(int toast);

    void showProgressDialog(String msg);

    void showProgressDialog(int msgId);

    void hideProgressDialog();

    void showCleanDialog(int msg);

    void hideCleanDialog();

    void showSoftKeyboard(View view);

    void hideSoftKeyboard(View view);

    void hideSoftKeyboard();

    void showAlert(String title, String content);

    void showAlert(String content, TMAlertDialog.MTDIALOG_THEME theme);

    void showAlert(String content, TMAlertDialog.MTDIALOG_THEME theme, String title);

    void setAlertDialogCancelable(boolean canCancel);

    void hideAlert();

    boolean isShowing();
}
