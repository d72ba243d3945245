/*
 * bob sends two pictures into a chat alice has open, and the message of the first one is kept. The
 * test then opens the media page from the history search. The grid must hold three adapter items:
 * a month title at position 0, built from the first picture's timestamp by TimeUtil, and the two
 * pictures. Tapping the last cell must open the preview carrying that message's server id, on page
 * index 1.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.util.TimeUtil;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** alice opens the pictures of her chat with bob from its history search: under their month, newest first; a tap opens the preview on that picture. */
@RunWith(RobolectricTestRunner.class)
public class RecordSearchMediaTest extends ChatScreens {
    @Test
    public void chatsPicturesListUnderTheirMonthAndATapPreviewsThatOne() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "two photos follow");
            // Row count before the pictures, so each arrival shows as one more row and the first
            // picture sits at position shown.
            int shown = messages(chat).getCount();
            sendPicture(bob, photo("file-photo-1"));
            until(() -> messages(chat).getCount() == shown + 1);
            sendPicture(bob, photo("file-photo-2"));
            until(() -> messages(chat).getCount() == shown + 2);
            MessageInfo first = (MessageInfo) messages(chat).getItemAtPosition(shown);

            RecorderSearchNewActivity search = history(chat);
            search.findViewById(R.id.iv_search_media).performClick();
            RecordSearchMediaActivity media = start(search, RecordSearchMediaActivity.class);
            RecyclerView grid = media.findViewById(R.id.rc_search_content);
            // One month title plus two pictures; this takes both pictures, sent moments apart, to
            // fall in the same month.
            assertEquals(3, grid.getAdapter().getItemCount());
            TextView month = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_search_media_title);
            assertEquals(TimeUtil.getYearMonthByTimestamp(first.getTimestamp()), month.getText().toString());

            // newest first: the first photo is the last cell
            grid.scrollToPosition(2);
            // Lets the grid lay out the scrolled-to cell so that position 2 has a view holder to
            // click.
            advance(50);
            grid.findViewHolderForAdapterPosition(2).itemView.performClick();
            ChatRecordsMediaPreViewActivity preview = start(media, ChatRecordsMediaPreViewActivity.class);
            // The preview is matched to the tapped picture by the server message id passed in its
            // intent.
            assertEquals(first.getSvrMsgId(), preview.getIntent().getStringExtra("severMsgId"));
            assertEquals(1, ((ViewPager2) preview.findViewById(R.id.vp2_viewpager)).getCurrentItem());
        }
    }
}
