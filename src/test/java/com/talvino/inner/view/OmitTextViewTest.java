/*
 * Checks that OmitTextView measures its text again when the text changes after a first measure.
 */
package com.talvino.inner.view;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-line file name view: it measures the text it is given. */
@RunWith(RobolectricTestRunner.class)
public class OmitTextViewTest {

    @Test
    public void longerNameSetAfterLayoutIsMeasuredAgain() {
        OmitTextView view = new OmitTextView(RuntimeEnvironment.getApplication());
        // AT_MOST 1000 lets the measured width follow the text up to 1000 px, so a longer file
        // name must come out wider.
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        view.setText("a.pdf");
        view.measure(spec, spec);
        int shortWidth = view.getMeasuredWidth();

        view.setText("annual-report-2024.pdf");
        view.measure(spec, spec);

        assertTrue(view.getMeasuredWidth() > shortWidth);
    }
}
