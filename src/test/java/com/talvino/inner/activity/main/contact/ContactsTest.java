/*
 * Covers the contacts tab and the friend and group screens as alice (10001), with bob (10002) and
 * carol (10003) answering through raw clients. The a_ to f_ prefixes make NAME_ASCENDING run the
 * tests in letter order, and each test relies on the server store the earlier ones left behind.
 * That order runs the friend list, then deleting and re-adding bob, carol's remark, a new group
 * with bob and carol, and renaming, leaving and disbanding that group. Screens are read by walking
 * their visible TextViews, and checks poll through AppHarness.waitFor on either the app's core
 * (MTCoreData) or the test server's Store. GroupScreensTest reuses the package-visible helpers.
 */
package com.talvino.inner.activity.main.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.CreateGroupActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.SearchInfoActivity;
import com.talvino.inner.util.viewmodel.CreateDeptFriendInfoVm;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.processor.resp.RspFriendInfoEndProcessor;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import greendao.gen.Friend;

import stubs.server.RawClient;
import stubs.server.Store;

/**
 * The contacts tab and the friend screens, signed in as alice against the server stand-in; bob and
 * carol answer from clients of their own. The tests share the signed-in core, so they run in order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
    /**
     * JUnit makes a new instance for every test, so this starts null in each one and is set by
     * that test's first signedIn call; contactsTab and the menu flows then read it directly.
     */
    private MainActivity main;

    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    private MainActivity signedIn() throws Exception {
        if (main == null) {
            // The readiness condition is always true, so no wait beyond the session itself is
            // requested.
            main = AppHarness.session("alice", () -> true);
        }
        return main;
    }

    /**
     * Collects texts depth-first in view order. A view that isn't VISIBLE is skipped together with
     * all its children, so GONE or INVISIBLE rows never reach the list.
     */
    static List<String> shownTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shownTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The rows the list shows, every group opened. */
    private static List<String> expanded(ExpandableListView list) {
        // Expanding every group makes the child rows part of the list. Time is then advanced 500
        // ms before the texts are read.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        AppHarness.advance(500);
        return shownTexts(list, new ArrayList<String>());
    }

    private static void waitForText(final ExpandableListView list, final String text, final boolean shown) throws Exception {
        try {
            AppHarness.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return expanded(list).contains(text) == shown;
                }
            });
        } catch (AssertionError e) {
            // Rethrows the timeout with the rows the list holds at that moment, for example "Bob
            // Li never shown: [My friends, Bobby, …]", so a failure shows what was there.
            throw new AssertionError(text + (shown ? " never shown: " : " still shown: ") + expanded(list));
        }
    }

    private View contactsTab() throws Exception {
        signedIn().findViewById(R.id.rl_contact).performClick();
        AppHarness.advance(500);
        // Reads main directly, which the signedIn call above has set.
        return main.findViewById(R.id.contact_fragment);
    }

    /** The screen this one opens next, of the type expected. */
    static <T extends Activity> T nextOf(Activity from, Class<T> type) throws Exception {
        Activity next = AppHarness.next(from);
        assertEquals(type, next.getClass());
        return type.cast(next);
    }

    static void clickRow(ListView list, int position) {
        // performItemClick needs a row view, so a fresh one is built from the adapter for that
        // position rather than taken from the laid-out children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Searches a user on the add-friend screen (reached from the contacts tab's menu) and opens the first hit. */
    private FriendDetailActivity searchAndOpen(String name) throws Exception {
        View tab = contactsTab();
        // The header's right button opens the add menu popup, which menu() then searches.
        tab.findViewById(R.id.sf_header).findViewById(R.id.tv_right).performClick();
        menu(R.id.add_friend_ll).performClick();
        final SearchInfoActivity search = nextOf(main, SearchInfoActivity.class);
        EditText query = search.findViewById(R.id.text_query_del);
        query.setText(name);
        // The search starts on the editor's search action, which is sent to the field directly
        // here.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView hits = search.findViewById(R.id.list_view);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Hits arrive asynchronously, so the first row is clicked only once the adapter
                // has any.
                return hits.getAdapter().getCount() > 0;
            }
        });
        clickRow(hits, 0);
        return nextOf(search, FriendDetailActivity.class);
    }

    /** An entry of the contacts tab's add menu (a popup window). */
    @SuppressWarnings("unchecked")
    private static View menu(int id) throws Exception {
        // The popup sits in a window of its own, outside the activity's view tree. The hidden
        // WindowManagerGlobal is therefore reached by reflection, every window root is searched
        // for the id, and the first root that holds it is used.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        for (View root : (List<View>) global.getMethod("getWindowViews").invoke(instance)) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        throw new AssertionError("no menu");
    }

    /** The next system notice of this kind for a client: the server announces one, the client fetches them. */
    static byte[] sysNotice(RawClient client, String cmd) throws Exception {
        // Order matters here: wait for the NewSysNty announcement, ask for notices since timestamp
        // 0, then wait for the reply with the given command and return its raw body for the caller
        // to parse.
        client.await("NewSysNty");
        client.send("GetSysNtyReq", Messages.GetSysNtyReq.newBuilder().setTimestamp(0).build());
        return client.await(cmd).body;
    }

    @Test
    public void a_contactsTabListsFriendsByGroupAndTheGroup() throws Exception {
        View tab = contactsTab();
        ExpandableListView friends = tab.findViewById(R.id.friend_groups_list);
        // The list fills in after sign-in, so the test waits for carol's row before reading the
        // rows once.
        waitForText(friends, "Carol Zhao", true);
        List<String> rows = expanded(friends);
        // bob carries alice's remark for him; carol her nickname; both under alice's default group
        int group = rows.indexOf("My friends");
        // A missing row gives indexOf -1, which fails the group >= 0 check. Bob and carol must
        // both come after the group heading.
        assertTrue(rows.toString(), group >= 0 && rows.indexOf("Bobby") > group && rows.indexOf("Carol Zhao") > group);

        tab.findViewById(R.id.groups).performClick();
        AppHarness.advance(500);
        ExpandableListView groups = tab.findViewById(R.id.groups_list);
        waitForText(groups, "Project team", true);
        rows = expanded(groups);
        // The same check on the groups tab: the built-in group heading first, Project team under
        // it.
        assertTrue(rows.toString(), rows.indexOf("我的群") >= 0 && rows.indexOf("Project team") > rows.indexOf("我的群"));
    }

    @Test
    public void b_deletedFriendIsAskedAgainWithANoteAndTheAcceptanceShows() throws Exception {
        // bob connects before the deletion, so his client is already up when the friend request
        // notice is announced.
        RawClient bob = AppHarness.other("bob");
        FriendDetailActivity detail = searchAndOpen("bob");
        detail.findViewById(R.id.delete_or_add_friend).performClick();
        // Confirms the delete dialog. The wait then polls the core until 10001 and 10002 are no
        // longer friends, and the server store must agree.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MTCoreData.getDefault().getIsFriend("10001", "10002");
            }
        });
        assertTrue(AppHarness.server().getStore().friend("10001", "10002") == null);

        // the same button now asks for the friendship, with a note
        detail.findViewById(R.id.delete_or_add_friend).performClick();
        AddFriendValidActivity valid = nextOf(detail, AddFriendValidActivity.class);
        ((EditText) valid.findViewById(R.id.add_friend_remark)).setText("Alice from Engineering");
        valid.findViewById(R.id.sf_header).findViewById(R.id.tv_right).performClick();
        // Saving closes the request screen at once, without waiting for bob's answer.
        assertTrue(valid.isFinishing());

        // The request reaches bob as a system notice whose ext field carries alice's note.
        Messages.AddFriendSysNty request = Messages.AddFriendSysNty.parseFrom(sysNotice(bob, "AddFriendSysNty"));
        assertEquals("10001", request.getSrcUserId());
        assertTrue(request.getExt(), request.getExt().contains("Alice from Engineering"));

        // bob agrees, quoting the notice's svrMsgId and alice's id.
        bob.send("AddFriendAnswerReq", Messages.AddFriendAnswerReq.newBuilder().setAnswer(Messages.FriendAnswer.AGREE)
                .setSrcFriendUserId("10001").setSvrMsgId(request.getSvrMsgId()).build());
        // After the re-add bob shows as Bob Li, no longer as Bobby, the remark he carried before
        // the deletion.
        waitForText((ExpandableListView) contactsTab().findViewById(R.id.friend_groups_list), "Bob Li", true);
        bob.close();
    }

    @Test
    public void c_remarkIsCutAtThirtyKeepingTheFirstCharacters() throws Exception {
        FriendDetailActivity detail = searchAndOpen("carol");
        detail.findViewById(R.id.remark).performClick();
        RemarkActivity remark = nextOf(detail, RemarkActivity.class);
        EditText field = remark.findViewById(R.id.remark);
        // 31 characters are typed. The field keeps the first 30, dropping the final "4", and the
        // counter reads 30/30.
        field.setText("abcdefghijklmnopqrstuvwxyz01234");

        assertEquals("abcdefghijklmnopqrstuvwxyz0123", field.getText().toString());
        assertEquals("30/30", ((TextView) remark.findViewById(R.id.char_count)).getText().toString());
        // Finished without tapping save, so this remark never reaches the server before the next
        // c_ test saves a real one.
        remark.finish();
    }

    @Test
    public void c_remarkShowsInPlaceOfTheName() throws Exception {
        FriendDetailActivity detail = searchAndOpen("carol");
        detail.findViewById(R.id.remark).performClick();
        final RemarkActivity remark = nextOf(detail, RemarkActivity.class);
        ((EditText) remark.findViewById(R.id.remark)).setText("Carol (Sales)");
        remark.findViewById(R.id.sf_header).findViewById(R.id.tv_right).performClick();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remark.isFinishing();
            }
        });
        // The server's friend record for 10001→10003 holds the saved remark.
        assertEquals("Carol (Sales)", AppHarness.server().getStore().friend("10001", "10003").remark);
        ExpandableListView friends = contactsTab().findViewById(R.id.friend_groups_list);
        waitForText(friends, "Carol (Sales)", true);
        // The remark takes the place of the nickname, so Carol Zhao must be gone from the expanded
        // list.
        assertTrue(!expanded(friends).contains("Carol Zhao"));
    }

    /** Taps the member with this user id in the create-group picker. */
    private static void pick(ExpandableListView list, String userId) {
        // Walks every group's children for the matching user id. It converts the (group, child)
        // pair to the flat list position that performItemClick expects and passes the child index
        // as the row id.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (userId.equals(((CreateDeptFriendInfoVm) adapter.getChild(g, c)).getUserId())) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(adapter.getChildView(g, c, false, null, list), flat, c);
                    return;
                }
            }
        }
        throw new AssertionError(userId + " is not offered");
    }

    private static Store.Group groupOf(List<String> members) {
        for (Store.Group g : AppHarness.server().getStore().groups.values()) {
            // Exact membership: containsAll plus an equal size rules out larger groups, and the
            // group with id 20001 is never returned.
            if (g.members.containsAll(members) && g.members.size() == members.size() && !g.id.equals("20001")) {
                return g;
            }
        }
        // Null until the server has the group, which is what the callers' waits poll for.
        return null;
    }

    @Test
    public void d_createsAGroupWithBobAndCarol() throws Exception {
        contactsTab().findViewById(R.id.sf_header).findViewById(R.id.tv_right).performClick();
        menu(R.id.creat_group_ll).performClick();
        final CreateGroupActivity create = nextOf(main, CreateGroupActivity.class);
        ExpandableListView list = create.findViewById(R.id.create_groups_list);
        // Only bob and carol are picked; alice is in the group as its creator.
        pick(list, "10002");
        pick(list, "10003");
        create.findViewById(R.id.create_sure).performClick();

        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groupOf(Arrays.asList("10001", "10002", "10003")) != null;
            }
        });
        Store.Group created = groupOf(Arrays.asList("10001", "10002", "10003"));
        // The creator becomes the owner.
        assertEquals("10001", created.owner);
        // named after its members (alice, bob, carol as alice calls her), cut at 27 units
        assertTrue(created.name, created.name.startsWith("Alice Wang、Bob Li、Carol") && created.name.endsWith("..."));
    }

    @Test
    public void e_groupIsRenamedLeftByBobAndDisbanded() throws Exception {
        // Sets main, which the Intent below uses as its context.
        signedIn();
        final Store.Group group = groupOf(Arrays.asList("10001", "10002", "10003"));
        // the detail screen offers alice the disband (not the exit) once her store knows she owns the group
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MTCoreData.getDefault().getAllGroupUsers("10001", group.id).size() == 3;
            }
        });
        // Opened directly with the group's id extra rather than through the contacts list.
        final GroupDetailActivity detail = (GroupDetailActivity) AppHarness.start(
                new Intent(main, GroupDetailActivity.class).putExtra("group_id", group.id));
        detail.findViewById(R.id.group_operate_manager_rel).performClick();
        GroupManagerActivity manager = nextOf(detail, GroupManagerActivity.class);
        manager.findViewById(R.id.group_name_rel).performClick();
        GroupRemarkAndNickNameActivity rename = nextOf(manager, GroupRemarkAndNickNameActivity.class);
        ((EditText) rename.findViewById(R.id.group_remark_or_nickname)).setText("Launch crew");
        rename.findViewById(R.id.sf_header).findViewById(R.id.tv_right).performClick();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // group is the server's own Store object, so its name changes in place once the
                // rename reaches the server.
                return "Launch crew".equals(group.name);
            }
        });

        RawClient bob = AppHarness.other("bob");
        // bob leaves through his own raw client, and the wait watches the server's member set.
        bob.send("ExitGroupReq", Messages.ExitGroupReq.newBuilder().setGroupId(group.id).build());
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !group.members.contains("10002");
            }
        });
        bob.close();

        // With bob gone and alice the owner, this button disbands the group; enabled turning false
        // on the server's group marks it done.
        detail.findViewById(R.id.stop_group_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !group.enabled;
            }
        });
    }

    /** The friend list's end reply leaves the friend groups alone while a friend's info reply is adding to them. */
    @Test
    public void f_friendListEndWaitsForAFriendInfoBeingAdded() throws Throwable {
        signedIn();
        // Holding this model's monitor stands for a friend-info reply still adding to it. A
        // locally made friend 10099 is added, and the end reply is processed inside the block.
        // After a full second 10099 must still be there. Once the lock is released, the wait below
        // expects 10099 to be removed.
        AllFriendGroupsModel groups = MTCoreData.getDefault().getAllFriendGroupsModel();
        final FriendGroupsModel group = groups.getFriendGroups().get(0);
        Friend dropped = new Friend();
        dropped.setFriendUserId("10099");
        dropped.setRole(0L);
        synchronized (groups) {
            group.addNewFriend(new FriendModel(dropped));
            // The frame is built by hand: a head whose cmd names the reply, and a body with the
            // current time.
            new RspFriendInfoEndProcessor().onMessage(new TMProtocol(Head.TMHeadMessage.newBuilder().setCmd("FriendInfoEndRsp").build().toByteArray(),
                    Messages.FriendInfoEndRsp.newBuilder().setTimestamp(System.currentTimeMillis()).build().toByteArray()));
            Thread.sleep(1000);
            assertTrue(group.indexOf("10099") >= 0);
        }
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return group.indexOf("10099") < 0;
            }
        });
    }
}
