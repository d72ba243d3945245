/*
 * Drives MainBottomView directly. It checks which tab indexes reach the TabItemListener as
 * setItemIndex is called, and how the chat unread badge shows a count and hides.
 */
package com.talvino.inner.view.tab;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talvino.inner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The main screen's bottom bar: each tab reports its index once, and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MainBottomViewTest {

    @Test
    public void eachTabIsReportedOnceAndTheSelectedOneIsNotRepeated() {
        MainBottomView view = new MainBottomView(RuntimeEnvironment.getApplication());
        final List<Integer> selected = new ArrayList<>();
        view.setListener(new MainBottomView.TabItemListener() {
            @Override
            public void onItemSelect(int position) {
                selected.add(position);
            }

            @Override
            public void chatDoubleTap() {
            }
        });
        view.onFirstInUiItemChange();
        view.setItemIndex(1);
        view.setItemIndex(3);
        view.setItemIndex(2);
        view.setItemIndex(2);
        view.setItemIndex(0);
        // Five calls give four reports, because selecting 2 again while 2 is already selected is
        // not reported.
        assertEquals("[1, 3, 2, 0]", selected.toString());
    }

    @Test
    public void unreadBadgeCapsAt99AndHidesAtZero() {
        MainBottomView view = new MainBottomView(RuntimeEnvironment.getApplication());
        TextView badge = view.findViewById(R.id.tv_unread_chat);
        // 120 is over the cap and shows as 99+. A count of 0 then hides the badge.
        view.setUnReadCount(0, 120);
        assertEquals("99+", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        view.setUnReadCount(0, 0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
