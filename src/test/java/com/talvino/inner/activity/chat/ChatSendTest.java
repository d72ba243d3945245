/*
 * Checks a send from the chat screen in three places: what bob's raw client receives, the row
 * count of the message list, and whether both texts are laid out inside the window. The class runs
 * under Robolectric's native graphics mode. assertOnScreen then measures the width, height and
 * global visible rect of each text view it finds.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.RawClient;

/**
 * alice opens the chat with bob from her conversation list and sends a text; an empty box sends
 * nothing; bob's text and hers both show in the chat's window, drawn under native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSendTest extends ChatScreens {
    @Test
    public void textSentInTheChatReachesBobAndShowsOnScreenAndAnEmptyOneIsNot() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "lunch?");
            // The row count before any send; the empty send must leave it unchanged and the real
            // send must add exactly one row.
            int shown = messages(chat).getCount();

            // Because the empty box sends nothing, the received(bob) call below gets the second
            // text and not an empty message.
            send(chat, "");
            assertEquals(shown, messages(chat).getCount());
            send(chat, "yes, at noon");

            Messages.Message got = received(bob);
            assertEquals("yes, at noon", got.getMsg());
            // The message carries the sender id 10001, which chatFrom also uses as alice's id.
            assertEquals("10001", got.getUserId());
            assertEquals(shown + 1, messages(chat).getCount());
            assertTrue(lastRow(chat).contains("yes, at noon"));
            assertOnScreen(chat.getWindow().getDecorView(), "lunch?");
            assertOnScreen(chat.getWindow().getDecorView(), "yes, at noon");
        }
    }

    /** A text view showing this text is laid out, shown and visible inside the window. */
    private static void assertOnScreen(View decor, String text) {
        TextView found = find(decor, text);
        assertTrue("no text view shows " + text, found != null);
        Rect window = new Rect();
        Rect visible = new Rect();
        // The decor view's visible rect gives the window bounds, and the text's visible rect must
        // lie inside them.
        decor.getGlobalVisibleRect(window);
        assertTrue(found.getWidth() > 0 && found.getHeight() > 0);
        // getGlobalVisibleRect returns false when no part of the view is visible; the non-empty
        // check also rejects a zero-area clip.
        assertTrue(text + " is off screen", found.getGlobalVisibleRect(visible) && !visible.isEmpty());
        assertTrue(text + " is outside the window", window.contains(visible));
    }

    private static TextView find(View v, String text) {
        // isShown also checks every ancestor, so a text inside a hidden container never counts as
        // found.
        if (!v.isShown()) {
            return null;
        }
        // The search is depth-first and the first exact match wins; contentEquals means a longer
        // text that only contains the target does not match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
