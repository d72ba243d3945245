package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.RawClient;

/** In the group chat, alice types @, picks everyone on the member list, and sends: the members get the mention. */
@RunWith(RobolectricTestRunner.class)
public class ChatMentionTest extends ChatScreens {
    @Test
    public void mentionPickedAfterAtReachesTheGroup() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob"); RawClient carol = AppHarness.other("carol")) {
            carol.send("GroupMessage", Messages.GroupMessage.newBuilder().setGroupId("20001")
                    .setMsg("standup in 5").setMsgType(Messages.MessageType.TEXT).build());
            next(bob, "GroupMessage"); // carol's, as a member of the group
            ChatListActivity chat = open(main, row(main, "Project team", "standup in 5"));

            ((EditText) chat.findViewById(R.id.chat_msg_edt)).append("@");
            ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(AtSearchActivity.class.getName(), picker.intent.getComponent().getClassName());
            AtSearchActivity members = start(chat, AtSearchActivity.class);
            ListView list = members.findViewById(R.id.atseachlistview);
            list.performItemClick(list.getChildAt(0), 0, 0);
            shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
            ((EditText) chat.findViewById(R.id.chat_msg_edt)).append(" please join");
            chat.findViewById(R.id.chat_msg_send).performClick();
            advance(300);

            Messages.GroupMessage got = Messages.GroupMessage.parseFrom(next(bob, "GroupMessage").body);
            assertTrue(got.getMsg().startsWith("/:@ALL"));
            assertTrue(got.getMsgMeta().contains("20001_@ALL"));
        }
    }

    @Test
    public void textAroundAMentionKeepsItsCommas() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob"); RawClient carol = AppHarness.other("carol")) {
            carol.send("GroupMessage", Messages.GroupMessage.newBuilder().setGroupId("20001")
                    .setMsg("who reviews?").setMsgType(Messages.MessageType.TEXT).build());
            next(bob, "GroupMessage");
            ChatListActivity chat = open(main, row(main, "Project team", "who reviews?"));

            ((EditText) chat.findViewById(R.id.chat_msg_edt)).append("@");
            ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
            AtSearchActivity members = start(chat, AtSearchActivity.class);
            ListView list = members.findViewById(R.id.atseachlistview);
            list.performItemClick(list.getChildAt(0), 0, 0);
            shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
            ((EditText) chat.findViewById(R.id.chat_msg_edt)).append(" me, then you, ok");
            chat.findViewById(R.id.chat_msg_send).performClick();
            advance(300);

            String sent = Messages.GroupMessage.parseFrom(next(bob, "GroupMessage").body).getMsg();
            assertTrue(sent, sent.startsWith("/:@ALL") && sent.endsWith(" me, then you, ok"));
        }
    }
}
