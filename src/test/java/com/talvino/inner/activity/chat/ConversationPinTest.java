/*
 * Pins a conversation from its settings screen, then checks the row order in alice's conversation
 * list after carol sends a newer message. The settings and chat screens are both closed with back
 * before carol speaks, so the rows are read from the main screen's list.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** alice pins her chat with bob in its settings: it stays above a newer conversation in her list. */
@RunWith(RobolectricTestRunner.class)
public class ConversationPinTest extends ChatScreens {
    @Test
    public void pinnedConversationStaysAboveNewerOnes() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob"); RawClient carol = AppHarness.other("carol")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "pin me");
            chat.findViewById(R.id.tv_right).performClick();
            ChatSettingActivity settings = start(chat, ChatSettingActivity.class);

            // Taps the pin switch; each back() call then finishes a screen and tears it down
            // through the controller that start() recorded.
            settings.findViewById(R.id.sb_chat_setting_top).performClick();
            back(settings);
            back(chat);
            say(carol, "10001", "newer than bob");

            View carolRow = row(main, "Carol Zhao", "newer than bob");
            ListView list = main.findViewById(R.id.list_view);
            // A lower adapter position sits higher in the list, so bob's row must stay above
            // carol's even though her message arrived later.
            assertTrue(list.getPositionForView(row(main, "Bobby", "pin me")) < list.getPositionForView(carolRow));
        }
    }
}
