/*
 * Puts group 20002 into the test server's store before any test runs. The group is owned by alice
 * (10001), has bob (10002) as a member and holds one file bob shared, and the Store.Group object
 * is kept so tests read the server's view of it directly. Each test opens the group's detail
 * screen through open(), which first waits until alice's core lists as many members as the server
 * group holds, then taps a row and follows the screen it leads to. Name order runs the tests as
 * members, nickname, notice, files, adding carol, making bob admin and then the two g_ tests,
 * where the hand-over dialog check comes before the actual transfer.
 */
package com.talvino.inner.activity.main.contact;

import static com.talvino.inner.activity.main.contact.ContactsTest.clickRow;
import static com.talvino.inner.activity.main.contact.ContactsTest.nextOf;
import static com.talvino.inner.activity.main.contact.ContactsTest.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.chat.CreateGroupActivity;
import com.talvino.inner.activity.main.search.group.GroupMemberSearchAppendActivity;
import com.talvino.inner.activity.main.setting.GroupFileActivity;
import com.talvino.inner.activity.main.setting.SearchGroupAdminActivity;
import com.talvino.inner.activity.main.setting.SearchTransferGroupActivity;
import com.talvino.inner.util.viewmodel.GroupListUserVm;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/**
 * The group screens reached from a group's detail screen, signed in as alice against the server
 * stand-in: alice owns a second group with bob, who shared a file there. The tests share the
 * signed-in core and the group, so they run in order; handing the group to bob comes last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupScreensTest {
    private static final String GROUP = "20002";
    private static Store.Group group;

    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    @BeforeClass
    public static void server() throws Exception {
        group = new Store.Group();
        group.id = GROUP;
        group.name = "Design review";
        group.owner = "10001";
        group.category = 1;
        group.timestamp = System.currentTimeMillis();
        group.members.add("10001");
        group.members.add("10002");
        Store.GroupFile file = new Store.GroupFile();
        file.recId = "rec-plan";
        file.fileId = "file-plan";
        file.fileName = "plan.pdf";
        file.fileSize = 2048;
        file.fromUserId = "10002";
        file.fileTime = group.timestamp;
        group.files.add(file);
        // The class rule wraps @BeforeClass, so the server already exists when the group is
        // stored.
        AppHarness.server().getStore().groups.put(GROUP, group);
    }

    /** The screen this row of the group's detail screen opens, once the group's members have reached alice's store. */
    private static <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        // The expected count follows the server group, so after carol joins, later opens wait for
        // three users in alice's core.
        AppHarness.session("alice", () -> MTCoreData.getDefault().getAllGroupUsers("10001", GROUP).size() == group.members.size());
        GroupDetailActivity detail = (GroupDetailActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                .putExtra("group_id", GROUP));
        detail.findViewById(row).performClick();
        return nextOf(detail, screen);
    }

    private static List<String> rows(View list) {
        return shownTexts(list, new ArrayList<String>());
    }

    @Test
    public void a_membersAreListedAndAMemberOpensTheChat() throws Exception {
        GroupUserListActivity members = open(R.id.group_user_layout, GroupUserListActivity.class);
        ListView list = members.findViewById(R.id.group_user_list);
        // Both counts must be 2, because rows() reads only row views that the ListView has
        // actually made, not the adapter's data.
        AppHarness.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        // the owner first, as her alias(nickname), then bob, under the name alice gave him
        List<String> rows = rows(list);
        // The owner row reads alias(nickname), and before b_ sets a group nickname both parts read
        // Alice Wang.
        int owner = rows.indexOf("Alice Wang(Alice Wang)");
        assertTrue(rows.toString(), owner >= 0 && rows.indexOf("Bobby") > owner);

        // Row 1 is bob, right after the owner.
        clickRow(list, 1);
        FriendDetailActivity friend = nextOf(members, FriendDetailActivity.class);
        friend.findViewById(R.id.sendMsg).performClick();
        ChatListActivity chat = nextOf(friend, ChatListActivity.class);
        ((EditText) chat.findViewById(R.id.chat_msg_edt)).setText("see you at the review");
        chat.findViewById(R.id.chat_msg_send).performClick();
        // Finds the first server message to bob with this text and passes only if alice sent it.
        AppHarness.waitFor(() -> {
            for (Store.Msg m : AppHarness.server().getStore().messages) {
                if ("10002".equals(m.to) && "see you at the review".equals(m.msg)) {
                    return "10001".equals(m.from);
                }
            }
            return false;
        });
    }

    /** Opens this row of the detail screen, types the text into the screen it opens and saves it there. */
    private static void edit(int row, Class<? extends Activity> screen, int field, String text) throws Exception {
        Activity edit = open(row, screen);
        ((EditText) edit.findViewById(field)).setText(text);
        edit.findViewById(R.id.sf_header).findViewById(R.id.tv_right).performClick();
        // Saving finishes the screen, so callers can read the server's group as soon as this
        // returns.
        AppHarness.waitFor(edit::isFinishing);
    }

    @Test
    public void b_myNicknameInTheGroupIsSaved() throws Exception {
        edit(R.id.my_groupnick_rel, GroupRemarkAndNickNameActivity.class, R.id.group_remark_or_nickname, "Ali (design)");
        // The server keeps group nicknames per user id.
        assertEquals("Ali (design)", group.nickNames.get("10001"));
    }

    @Test
    public void b2_myNicknameStopsAtThirtyLetters() throws Exception {
        GroupRemarkAndNickNameActivity nick = open(R.id.my_groupnick_rel, GroupRemarkAndNickNameActivity.class);
        EditText field = nick.findViewById(R.id.group_remark_or_nickname);
        field.setText("abcdefghijklmnopqrstuvwxyzabcde");
        // 31 characters are typed and 30 are kept. Nothing is saved, so the nickname from b_
        // stays.
        assertEquals("abcdefghijklmnopqrstuvwxyzabcd", field.getText().toString());
    }

    @Test
    public void c_announcementIsSaved() throws Exception {
        edit(R.id.group_signature_rel, GroupSignatureActivity.class, R.id.group_signature, "Reviews on Thursdays");
        assertEquals("Reviews on Thursdays", group.signature);
    }

    @Test
    public void d_filesOfTheGroupAreListed() throws Exception {
        GroupFileActivity files = open(R.id.group_file, GroupFileActivity.class);
        ListView list = files.findViewById(R.id.list_groupfile);
        AppHarness.waitFor(() -> rows(list).contains("plan.pdf"));
    }

    @Test
    public void e_carolIsAddedFromTheMemberSearch() throws Exception {
        // The add-member row opens the same picker screen that group creation uses.
        CreateGroupActivity picker = open(R.id.add_group_user, CreateGroupActivity.class);
        picker.findViewById(R.id.search_view).performClick();
        GroupMemberSearchAppendActivity search = nextOf(picker, GroupMemberSearchAppendActivity.class);
        ((EditText) search.findViewById(R.id.et_search_input)).setText("carol");
        RecyclerView hits = search.findViewById(R.id.rv_content);
        AppHarness.waitFor(() -> rows(hits).contains("Carol Zhao"));
        hits.getChildAt(0).performClick();
        search.findViewById(R.id.create_sure).performClick();
        // Done once 10003 is in the server's member set.
        AppHarness.waitFor(() -> group.members.contains("10003"));
    }

    /** Opens the search of a member picker, looks bob up there and taps him. */
    private static <T extends Activity> T pickBob(Activity picker, Class<T> search) throws Exception {
        picker.findViewById(R.id.search_view).performClick();
        T found = nextOf(picker, search);
        ((EditText) found.findViewById(R.id.text_query_del)).setText("bob");
        ListView hits = found.findViewById(R.id.list_view);
        // Exactly one hit is awaited, so row 0 is bob.
        AppHarness.waitFor(() -> hits.getAdapter().getCount() == 1);
        clickRow(hits, 0);
        return found;
    }

    @Test
    public void f_bobIsMadeAnAdmin() throws Exception {
        GroupManagerActivity manager = open(R.id.group_operate_manager_rel, GroupManagerActivity.class);
        manager.findViewById(R.id.set_group_manager_rel).performClick();
        SearchGroupAdminActivity search = pickBob(nextOf(manager, AddGroupAdminActivity.class), SearchGroupAdminActivity.class);
        search.findViewById(R.id.create_sure).performClick();
        // Waits for the server to list bob as admin, then for the search screen to close.
        AppHarness.waitFor(() -> group.admins.contains("10002"));
        AppHarness.waitFor(search::isFinishing);
        // The admins set printed with bob alone; any other admin would fail the check.
        assertEquals("[10002]", group.admins.toString());
    }

    @Test
    public void g_aHandOverIsAskedWithTheNameOfTheMemberLastTapped() throws Exception {
        GroupManagerActivity manager = open(R.id.group_operate_manager_rel, GroupManagerActivity.class);
        manager.findViewById(R.id.transfer_group_rel).performClick();
        TransferGroupActivity transfer = nextOf(manager, TransferGroupActivity.class);
        ListView members = transfer.findViewById(R.id.show_list_view);
        AppHarness.waitFor(() -> members.getAdapter().getCount() == 2);
        // Row 0 is tapped and its dialog cancelled, then row 1 is tapped, so the dialog left open
        // must name row 1's member and not the first one tapped.
        clickRow(members, 0);
        ShadowDialog.getLatestDialog().cancel();
        clickRow(members, 1);

        String name = ((GroupListUserVm) members.getAdapter().getItem(1)).getGroupListItemName();
        String asked = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail)).getText().toString();
        assertEquals(String.format(transfer.getString(R.string.transfer_group_msg), name), asked);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        // The dialog is cancelled and the screen finished without a transfer, so the next test
        // still finds alice as owner.
        transfer.finish();
    }

    @Test
    public void g_groupIsHandedToBob() throws Exception {
        GroupManagerActivity manager = open(R.id.group_operate_manager_rel, GroupManagerActivity.class);
        manager.findViewById(R.id.transfer_group_rel).performClick();
        SearchTransferGroupActivity search = pickBob(nextOf(manager, TransferGroupActivity.class), SearchTransferGroupActivity.class);
        // Confirms the hand-over dialog raised by tapping bob. This test runs last because alice
        // no longer owns the group afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppHarness.waitFor(search::isFinishing);
        assertEquals("10002", group.owner);
    }
}
