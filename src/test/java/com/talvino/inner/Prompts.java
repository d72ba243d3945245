package com.talvino.inner;

import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Waits for what the screens tell the user (TMAlertDialog, toasts) and for the stand-in's SMS codes. */
public final class Prompts {
    private Prompts() {
    }

    /** Waits for a TMAlertDialog showing this message; returns it. */
    public static Dialog awaitDialog(final String message) throws Exception {
        final Dialog[] found = new Dialog[1];
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    TextView text = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.dialog_detail) : null;
                    if (text != null && message.contentEquals(text.getText())) {
                        found[0] = dialog;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    public static void awaitToast(final String text) throws Exception {
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The code the server stand-in "sent" this user (it keeps it in place of an SMS gateway). */
    public static String awaitSmsCode(final String userId) throws Exception {
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHarness.server().getStore().smsCodes.containsKey(userId);
            }
        });
        return AppHarness.server().getStore().smsCodes.get(userId);
    }

    /** A code of the same form that is not this one. */
    public static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}
