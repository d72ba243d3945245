package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.RawClient;

/**
 * alice picks multi-select from the long-press menu in her chat with bob, ticks two of his
 * messages and forwards them merged to carol, one of her recent chats.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMergeForwardTest extends ChatScreens {
    @Test
    public void twoSelectedMessagesReachCarolAsOneMergedForward() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob"); RawClient carol = AppHarness.other("carol")) {
            say(carol, "10001", "what did bob decide?");
            row(main, "Carol Zhao", "what did bob decide?");
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "we take the train");
            say(bob, "10001", "at nine");
            until(() -> lastRow(chat).contains("at nine"));
            ListView list = messages(chat);
            int last = list.getCount() - 1;
            List<String> picked = Arrays.asList(((MessageInfo) list.getItemAtPosition(last - 1)).getSvrMsgId(),
                    ((MessageInfo) list.getItemAtPosition(last)).getSvrMsgId());

            menu(chat, R.id.receive_content_tv, R.string.multi_select);
            rowAt(chat, last - 1).findViewById(R.id.chat_item).performClick();
            rowAt(chat, last).findViewById(R.id.chat_item).performClick();
            chat.findViewById(R.id.merge_forward_tv).performClick();
            MergeMsgActivity forward = start(chat, MergeMsgActivity.class);
            assertTrue(isShown(chat.findViewById(R.id.view_panel)));
            sendTo(forward, "Carol Zhao");

            Messages.Message got = received(carol);
            assertEquals(Messages.MessageType.MERGE_FORWARD, got.getMsgType());
            MessageMeta.MergeMsgDescriptor merged = GsonHelper.toType(got.getMsgMeta(), MessageMeta.class)
                    .getCustomMeta().getMsgDescriptor();
            List<String> ids = new ArrayList<>();
            for (MessageMeta.MergeMsgBean bean : merged.getMergeMsg()) {
                ids.add(bean.getMsgId());
                assertEquals("Bobby", bean.getFromName());
            }
            assertEquals(picked, ids);
            assertEquals(0, merged.getSourceType());
        }
    }
}
