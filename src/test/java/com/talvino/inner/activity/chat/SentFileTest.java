/*
 * alice's second client, pc, sends bob a file message while her phone's chat with bob is open, so
 * the phone receives it as a file she sent. Tapping the sent-file bubble opens the upload screen,
 * where the file name and button are checked. The first entry of the title-bar menu leads to the
 * forward screen, the second target is chosen and confirmed. The server store is then polled for a
 * message to 10002 whose meta names f-plan.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.zennoza.tm.tminner.utility.NTPTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.RawClient;
import stubs.server.Store;

/**
 * A file alice sent bob from her computer shows in her phone's chat as her own; tapping it opens
 * the upload screen with the file, whose menu forwards it (by its id) to bob again.
 */
@RunWith(RobolectricTestRunner.class)
public class SentFileTest extends ChatScreens {
    @Test
    public void ownFileOpensTheUploadScreenWhoseMenuForwardsIt() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        // A second client signed in as alice: what it sends reaches the phone as alice's own
        // message.
        try (RawClient bob = AppHarness.other("bob"); RawClient pc = AppHarness.other("alice")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "the plan?");
            String meta = "{\"customMeta\":{\"multiMediaType\":4,\"multiMedias\":[{\"multiMediaType\":4,"
                    + "\"fileId\":\"f-plan\",\"fileName\":\"plan.pdf\",\"size\":2048}]}}";
            pc.send("Message", Messages.Message.newBuilder().setUserId("10002").setMsg("plan.pdf").setMsgMeta(meta)
                    .setMsgType(Messages.MessageType.OFFLINE_FILE).setTimestamp(NTPTime.now()).build());
            until(() -> lastRow(chat).contains("plan.pdf"));
            ListView rows = messages(chat);
            // The last visible row must hold the sent-file bubble, not the received one.
            rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.send_file_msg_ll).performClick();

            UpLoadFileActivity upload = start(chat, UpLoadFileActivity.class);
            assertEquals("plan.pdf", ((TextView) upload.findViewById(R.id.file_name)).getText().toString());
            assertTrue(isShown(upload.findViewById(R.id.others_start)));
            upload.findViewById(R.id.tv_right).performClick();
            ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_data_container);
            // The first entry of the menu dialog leads to the forward screen.
            menu.performItemClick(menu.getChildAt(0), 0, 0);

            ForwardFileActivity forward = start(upload, ForwardFileActivity.class);
            ListView targets = forward.findViewById(R.id.list_view_forward);
            // Exactly two targets; position 1 is picked, and the store check below expects it to
            // lead to 10002.
            assertEquals(2, targets.getCount());
            targets.performItemClick(targets.getChildAt(1), 1, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            until(() -> {
                synchronized (AppHarness.server().getStore()) {
                    for (Store.Msg msg : AppHarness.server().getStore().messages) {
                        // A forwarded file is recognised by a server message id starting with f,
                        // addressed to 10002, with meta still naming the original fileId; the
                        // store is read under its lock.
                        if (msg.svrMsgId.startsWith("f") && "10002".equals(msg.to) && msg.meta.contains("f-plan")) {
                            return true;
                        }
                    }
                }
                return false;
            });
        }
    }
}
