package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.RawClient;

/** alice adds a quick reply in her chat with bob, sends it with a tap and deletes it with a long press. */
@RunWith(RobolectricTestRunner.class)
public class ChatQuickReplyTest extends ChatScreens {
    private static final String REPLY = "On my way";

    @Test
    public void aQuickReplyIsSavedSentAndDeleted() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "where are you?");
            chat.findViewById(R.id.rbtn_replay).performClick();
            RecyclerView replies = chat.findViewById(R.id.chat_replay);
            ((ViewGroup) row(replies, 0)).getChildAt(0).performClick();
            advance(50);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_replay_edit_eidt)).setText(REPLY);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_repaly_edit_ensure).performClick();
            until(() -> saved().contains(REPLY) && listed(replies).contains(REPLY));

            row(replies, listed(replies).indexOf(REPLY) + 1).performClick();
            assertEquals(REPLY, received(bob).getMsg());

            row(replies, listed(replies).indexOf(REPLY) + 1).performLongClick();
            advance(50);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_reply_menu_delete).performClick();
            until(() -> !saved().contains(REPLY) && !listed(replies).contains(REPLY));
        }
    }

    @Test
    public void aQuickReplyHeldDownSendsNothing() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "where are you?");
            chat.findViewById(R.id.rbtn_replay).performClick();
            RecyclerView replies = chat.findViewById(R.id.chat_replay);
            int shown = messages(chat).getCount();
            hold(row(replies, 1));
            assertEquals(shown, messages(chat).getCount());
        }
    }

    /** A finger held on the row past the long-press time, then lifted. */
    private static void hold(View row) {
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        advance(ViewConfiguration.getLongPressTimeout() + 100);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        advance(300);
    }

    @Test
    public void aQuickReplyConfirmedOfflineStaysInItsDialog() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "where are you?");
            chat.findViewById(R.id.rbtn_replay).performClick();
            RecyclerView replies = chat.findViewById(R.id.chat_replay);
            ((ViewGroup) row(replies, 0)).getChildAt(0).performClick();
            advance(50);
            Dialog edit = ShadowDialog.getLatestDialog();
            EditText text = edit.findViewById(R.id.et_replay_edit_eidt);
            text.setText(REPLY);
            shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            edit.findViewById(R.id.tv_repaly_edit_ensure).performClick();
            advance(50);
            assertTrue(edit.isShowing());
            assertEquals(REPLY, text.getText().toString());
        }
    }

    /** alice's common settings as the server stand-in keeps them. */
    private static String saved() {
        return AppHarness.server().getStore().user("10001").commonSettings;
    }

    @SuppressWarnings("unchecked")
    private static List<String> listed(RecyclerView replies) {
        return ((BaseQuickAdapter<String, ?>) replies.getAdapter()).getData();
    }

    /** The list's row at this position (0 is the header), scrolled into view. */
    private static View row(RecyclerView replies, int position) {
        replies.scrollToPosition(position);
        AppHarness.idle();
        return replies.findViewHolderForAdapterPosition(position).itemView;
    }
}
