/*
 * Opens a group chat from carol's group message and waits for the core to record alice's role in
 * that group. It then drives the detail screen by hand: the start request is read from the chat's
 * shadow, and the detail's result is fed back with receiveResult. The chat's finishing state after
 * that shows how it handled the code the detail returned.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.contact.GroupDetailActivity;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import greendao.gen.GroupUser;
import stubs.server.RawClient;

/** alice, the owner, disables the group from the detail she opened in its chat: the detail hands the code back and the chat closes. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatDisableTest extends ChatScreens {
    @Test
    public void disablingTheGroupFromItsDetailClosesTheChat() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient carol = AppHarness.other("carol")) {
            // A group message for 20001 gives alice a row in her list to open the group chat from.
            carol.send("GroupMessage", Messages.GroupMessage.newBuilder().setGroupId("20001")
                    .setMsg("last call").setMsgType(Messages.MessageType.TEXT).build());
            ChatListActivity chat = open(main, row(main, "Project team", "last call"));
            // the detail offers the disable (not the exit) once the core holds alice as the group's owner
            until(() -> {
                GroupUser alice = MTCoreData.getDefault().findGroupUser("10001", "20001", "10001");
                return alice != null && alice.getUserType() == 2;
            });

            chat.findViewById(R.id.tv_right).performClick();
            // The header tap starts the detail for a result, so the request is read from the
            // shadow and the harness starts that intent.
            ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
            GroupDetailActivity detail = (GroupDetailActivity) AppHarness.start(request.intent);
            detail.findViewById(R.id.stop_group_tv).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            // Waits for the detail to finish after the confirm, so its result code and intent are
            // set before they are handed back.
            until(detail::isFinishing);

            // Passes the detail's result code and data to the chat as the answer to that request.
            shadowOf(chat).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
            assertTrue(chat.isFinishing());
        }
    }
}
