/*
 * Shows TMAlertDialog in a Robolectric activity in three themes and clicks its buttons, recording
 * each listener call as a string. The recorded calls, plus isShowing afterwards, show which button
 * closes the dialog itself and which leaves closing to the caller. The tag set in show comes back
 * as the type in each callback.
 */
package com.talvino.inner.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.talvino.inner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's alert dialog: buttons by theme, and who closes it on each button. */
@RunWith(RobolectricTestRunner.class)
public class TMAlertDialogTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    private final TMAlertDialog.TMAlertDialogListener listener = new TMAlertDialog.TMAlertDialogListener() {
        @Override
        public void clickCancel(int type) {
            // Records whether the dialog was still up when the callback ran, which tells whether
            // cancel reports before or after dismissing. dialog is assigned in show before any
            // click.
            calls.add("cancel:" + type + (dialog.isShowing() ? ":showing" : ""));
        }

        @Override
        public void clickOk(String text, int type) {
            calls.add("ok:" + text + ":" + type);
        }

        @Override
        public void singleOk(String text, int type) {
            calls.add("single:" + type);
        }
    };
    private TMAlertDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the app theme on the activity before any dialog is built on it.
        activity.setTheme(R.style.AppTheme);
    }

    private TMAlertDialog show(TMAlertDialog d) {
        dialog = d;
        d.show();
        // The listener and tag are set after show, and the tests confirm they still reach the
        // callbacks. The tag 7 comes back as type.
        d.setTMAlertDialogListener(listener);
        d.setTag(7);
        return d;
    }

    @Test
    public void oneButtonThemeShowsOnlyTheSingleButtonAndClosesOnIt() {
        show(new TMAlertDialog(activity, "new version", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_single_ok).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_two_btn_container).getVisibility());
        dialog.findViewById(R.id.dialog_single_ok).performClick();
        assertEquals("[single:7]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputThemeHandsOverTheTextAndStaysOpenForTheCaller() {
        show(new TMAlertDialog(activity, "mic key", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE_INPUT));
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(" 123456 ");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("[ok:123456:7]", calls.toString());
        // Unlike the single button and cancel, ok in the input theme leaves the dialog showing.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelIsReportedWhileStillShowingThenCloses() {
        show(new TMAlertDialog(activity, "title", "content"));
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertEquals("[cancel:7:showing]", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
