/*
 * Drives the contact search screens and the friend requests list end to end under Robolectric,
 * with the shared server from AppHarness.SERVER. A class-level setup adds a user, erin, to the
 * server's store before any test runs. Each test starts from main(), which returns the main screen
 * for a signed-in alice. It then opens screens by clicking the same view ids a user would and
 * steps from one activity to the next with nextOf. type() enters a query and advances the clock so
 * the search can run, and results are read back from list rows through rows() and from the
 * server's Store.
 */
package com.talvino.inner.activity.main.contact;

import static com.talvino.inner.activity.main.contact.ContactsTest.clickRow;
import static com.talvino.inner.activity.main.contact.ContactsTest.nextOf;
import static com.talvino.inner.activity.main.contact.ContactsTest.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.chat.ChatSettingActivity;
import com.talvino.inner.activity.chat.ForwardMsgActivity;
import com.talvino.inner.activity.main.setting.LocalForwardSearchActivity;
import com.talvino.inner.activity.main.setting.LocalSearchInfoActivity;
import com.talvino.inner.activity.main.setting.VerificationAcyivity;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.ConversationVm;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SDKContants;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.RawClient;
import stubs.server.Store;

/**
 * The local search screens and the friend requests list, signed in as alice against the server
 * stand-in: the member search of a new group from a chat's settings, the search of forward
 * targets, and a request from a user who is not yet her friend, declined.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
    /**
     * As both a class rule and a rule, the same TestRule object wraps the whole class once and
     * then each test method again.
     */
    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    @BeforeClass
    public static void server() throws Exception {
        // a colleague who signs in without the SMS step and is nobody's friend yet
        Store store = AppHarness.server().getStore();
        Store.User erin = new Store.User();
        erin.id = "10005";
        erin.name = "erin";
        erin.nick = "Erin Xu";
        erin.dept = "Design";
        store.users.put(erin.id, erin);
        // Keyed by erin's id, like the entry just put into users, and called only after that put.
        store.ensureFriendGroups(erin.id);
    }

    /** The main screen, once alice's friends (as the contacts tab holds them) and her group have arrived. */
    private static Activity main() throws Exception {
        // The lambda is the readiness check handed to AppHarness.session. It requires friend 10003
        // among the core's friend groups and a non-empty result from findAllGroupEnable for 10001,
        // so both the contacts and the group are loaded before a test clicks anything.
        return AppHarness.session("alice", () -> {
            for (FriendModel friend : MTCoreData.getDefault().getAllFriendGroupsModel().getAllFriends()) {
                if ("10003".equals(friend.getFriend().getFriendUserId())) {
                    // The first friend with id 10003 decides the result: it is then true only if
                    // the group list for 10001 is non-empty. With no such friend, the loop ends
                    // and the check reports false.
                    return !MTCoreData.getDefault().findAllGroupEnable("10001").isEmpty();
                }
            }
            return false;
        });
    }

    private static List<String> rows(View list) {
        // shownTexts from ContactsTest fills the list passed in, and a fresh list per call keeps
        // repeated reads from mixing their results.
        return shownTexts(list, new ArrayList<String>());
    }

    /**
     * Sets the text of the query box and then advances the clock by 500 ms. Every caller reads the
     * result list straight after this, so the search must have run within that advance.
     */
    private static void type(Activity search, String query) {
        ((EditText) search.findViewById(R.id.text_query_del)).setText(query);
        AppHarness.advance(500);
    }

    @Test
    public void memberSearchOfANewGroupFindsAFriendByName() throws Exception {
        main();
        // Opens the one-to-one chat (chat type 0) with user 10002, the start of the path to its
        // settings.
        ChatListActivity chat = (ChatListActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class)
                .putExtra("chat_id_key", "10002").putExtra("chat_type_key", 0));
        // The chat's right title button opens its settings, the create-group icon there opens the
        // member picker, and the picker's search view opens the local search.
        chat.findViewById(R.id.tv_right).performClick();
        ChatSettingActivity settings = nextOf(chat, ChatSettingActivity.class);
        settings.findViewById(R.id.create_group_icon).performClick();
        ContactCreateGroupActivity create = nextOf(settings, ContactCreateGroupActivity.class);
        create.findViewById(R.id.search_view).performClick();
        LocalSearchInfoActivity search = nextOf(create, LocalSearchInfoActivity.class);
        ListView hits = search.findViewById(R.id.list_view);

        // "carol" must match exactly one row, Carol Zhao. The rows' toString is the assertion
        // message, so a failing run prints what the list showed.
        type(search, "carol");
        assertEquals(1, hits.getAdapter().getCount());
        assertTrue(rows(hits).toString(), rows(hits).contains("Carol Zhao"));

        // Clearing the query must empty the adapter and show the empty-data view, rather than
        // leave the earlier hit on screen.
        type(search, "");
        assertEquals(0, hits.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_data_empty).getVisibility());
    }

    @Test
    public void forwardSearchFindsAFriendAndAGroupAndForwardsToTheGroup() throws Exception {
        main();
        // the forward screen as a text message's long-press menu opens it
        ForwardMsgActivity forward = (ForwardMsgActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), ForwardMsgActivity.class)
                .putExtra("msg_content", "minutes are in the drive")
                .putExtra("msg_type", Messages.MessageType.TEXT.getNumber())
                .putExtra("msg_id", "msg-minutes").putExtra("chat_type_key", 0));
        // The forward screen's own search box opens LocalForwardSearchActivity, which is expected
        // to find both friends and groups.
        forward.findViewById(R.id.search_view_forward).performClick();
        LocalForwardSearchActivity search = nextOf(forward, LocalForwardSearchActivity.class);
        ListView hits = search.findViewById(R.id.list_view);

        type(search, "carol");
        assertTrue(rows(hits).toString(), rows(hits).contains("Carol Zhao"));
        // The empty query clears the hits between the two searches. The later count of one
        // therefore shows that "project" matches the group Project team and no friend.
        type(search, "");
        assertEquals(0, hits.getAdapter().getCount());
        type(search, "project");
        assertEquals(1, hits.getAdapter().getCount());
        assertTrue(rows(hits).toString(), rows(hits).contains("Project team"));

        // Tapping the only hit asks for confirmation in a dialog, and its OK must finish the
        // search screen.
        clickRow(hits, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(search.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself. The test passes
        // search's result code and intent to forward, paired with the intent that started search.
        shadowOf(forward).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Passes only once the server store holds a message to group 20001 with the forwarded
        // text, so the test ends after the send reached the server.
        AppHarness.waitFor(() -> {
            for (Store.Msg m : AppHarness.server().getStore().messages) {
                if ("20001".equals(m.groupId) && "minutes are in the drive".equals(m.msg)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aDeclinedFriendRequestIsAnsweredAndShownRefused() throws Exception {
        Activity main = main();
        // erin connects as a separate raw client; try-with-resources closes her connection when
        // the test ends, even on a failed assertion.
        try (RawClient erin = AppHarness.other("erin")) {
            // The request targets alice (10001) and carries its note as JSON in ext; the requests
            // list is later expected to show the note's message text.
            erin.send("AddFriendReq", Messages.AddFriendReq.newBuilder().setTargetFriendUserId("10001")
                    .setExt("{\"message\":\"Erin from Design\"}").build());
            ListView conversations = main.findViewById(R.id.list_view);
            // A one-element array lets the waiting lambda hand the found row out to the code after
            // the wait.
            View[] row = new View[1];
            AppHarness.waitFor(() -> (row[0] = requestsRow(conversations)) != null);
            row[0].findViewById(R.id.rl_conversation_list).performClick();
            VerificationAcyivity requests = nextOf(main, VerificationAcyivity.class);
            ListView list = requests.findViewById(R.id.friend_verification_list);
            // Waits for exactly one request row before its text is read or its refuse button is
            // clicked.
            AppHarness.waitFor(() -> list.getChildCount() == 1);
            assertTrue(rows(list).toString(), rows(list).contains("附加信息：Erin from Design"));
            list.getChildAt(0).findViewById(R.id.refuse_text).performClick();

            // An empty list of pending requests on the server means the refusal was handled. Alice
            // (10001) and erin (10005) must still not be friends after it.
            AppHarness.waitFor(() -> AppHarness.server().getStore().friendRequests.isEmpty());
            assertTrue(!AppHarness.server().getStore().areFriends("10001", "10005"));
            // erin's own client must also have received the failure notice, with alice as its
            // target.
            Messages.AddFriendFailSysNty refused = Messages.AddFriendFailSysNty.parseFrom(ContactsTest.sysNotice(erin, "AddFriendFailSysNty"));
            assertEquals("10001", refused.getTargetFriendUserId());
            // The row switches to the refuse string only once the app updates the list, so this
            // waits rather than asserting at once.
            AppHarness.waitFor(() -> rows(list).contains(requests.getString(R.string.refuse)));
        }
    }

    /** The conversation list's row of friend requests, once shown. */
    private static View requestsRow(ListView conversations) {
        // Only rows on screen exist as child views, so child i belongs to adapter position
        // getFirstVisiblePosition() + i. The method returns the child whose conversation has the
        // add-friend recent contact type. It returns null while no such row is on screen, which
        // keeps the caller's wait going.
        for (int i = 0; i < conversations.getChildCount(); i++) {
            Object item = conversations.getItemAtPosition(conversations.getFirstVisiblePosition() + i);
            if (item instanceof ConversationVm && ((ConversationVm) item).getConversation().getRecentContactType()
                    == SDKContants.recentContactType_addFriend) {
                return conversations.getChildAt(i);
            }
        }
        return null;
    }
}
