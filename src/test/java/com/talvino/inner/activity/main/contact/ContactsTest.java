package com.talvino.inner.activity.main.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.SearchInfoActivity;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ImServer;
import stubs.server.RawClient;

/**
 * The contacts tab and the friend screens, signed in as alice against the server stand-in; bob and
 * carol answer from clients of their own. The tests share the signed-in core, so they run in order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        AppHarness.startServer();
    }

    @AfterClass
    public static void stop() {
        AppHarness.stopServer();
    }

    private static boolean started;

    /**
     * The first test starts the app and signs alice in; the core stays signed in for the class, so
     * later tests (each in a fresh Robolectric application) open the main screen as a signed-in
     * start does.
     */
    private MainActivity signedIn() throws Exception {
        if (main == null) {
            if (started) {
                // the new application loaded the settings asset again: the stand-in's ports
                System.setProperty("mt.http.server", "http://" + ImServer.HOST + ":" + AppHarness.server().getHttpPort());
            }
            main = started ? (MainActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
                    : AppHarness.startAndLogin("alice");
            started = true;
        }
        return main;
    }

    /** Lets posted work and layout passes run, so lists have their rows. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static List<String> shownTexts(View v, List<String> out) {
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
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        settle();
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
            throw new AssertionError(text + (shown ? " never shown: " : " still shown: ") + expanded(list));
        }
    }

    private View contactsTab() throws Exception {
        signedIn().findViewById(R.id.rl_contact).performClick();
        settle();
        return main.findViewById(R.id.contact_fragment);
    }

    /** The screen this one opens next, of the type expected. */
    private static <T extends Activity> T nextOf(Activity from, Class<T> type) throws Exception {
        Activity next = AppHarness.next(from);
        assertEquals(type, next.getClass());
        return type.cast(next);
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Searches a user on the add-friend screen (reached from the contacts tab's menu) and opens the first hit. */
    private FriendDetailActivity searchAndOpen(String name) throws Exception {
        View tab = contactsTab();
        tab.findViewById(R.id.sf_header).findViewById(R.id.tv_right).performClick();
        View menu = null;
        for (View root : windowViews()) {
            if (root.findViewById(R.id.add_friend_ll) != null) {
                menu = root;
            }
        }
        menu.findViewById(R.id.add_friend_ll).performClick();
        final SearchInfoActivity search = nextOf(main, SearchInfoActivity.class);
        EditText query = search.findViewById(R.id.text_query_del);
        query.setText(name);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView hits = search.findViewById(R.id.list_view);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hits.getAdapter().getCount() > 0;
            }
        });
        clickRow(hits, 0);
        return nextOf(search, FriendDetailActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowViews() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        return (List<View>) global.getMethod("getWindowViews").invoke(instance);
    }

    /** The next system notice of this kind for a client: the server announces one, the client fetches them. */
    private static RawClientNotice sysNotice(RawClient client, String cmd) throws Exception {
        client.await("NewSysNty");
        client.send("GetSysNtyReq", Messages.GetSysNtyReq.newBuilder().setTimestamp(0).build());
        return new RawClientNotice(client.await(cmd).body);
    }

    private static final class RawClientNotice {
        final byte[] body;

        RawClientNotice(byte[] body) {
            this.body = body;
        }
    }

    @Test
    public void a_contactsTabListsFriendsByGroupAndTheGroup() throws Exception {
        View tab = contactsTab();
        // The core handles the login's replies in parallel: the friend groups can be built before
        // every friend is stored. What a start then loads from the store is complete.
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MTCoreData.getDefault().getFriendByFriendUid("10001", "10002") != null
                        && MTCoreData.getDefault().getFriendByFriendUid("10001", "10003") != null;
            }
        });
        MTCmd.sendProcessor(MTCmd.LOCAL_LOADFRIENDGROUPS).getProcessor().doRequest("10001");
        ExpandableListView friends = tab.findViewById(R.id.friend_groups_list);
        waitForText(friends, "Carol Zhao", true);
        List<String> rows = expanded(friends);
        // bob carries alice's remark for him; carol her nickname; both under alice's default group
        int group = rows.indexOf("My friends");
        assertTrue(rows.toString(), group >= 0 && rows.indexOf("Bobby") > group && rows.indexOf("Carol Zhao") > group);

        tab.findViewById(R.id.groups).performClick();
        settle();
        ExpandableListView groups = tab.findViewById(R.id.groups_list);
        waitForText(groups, "Project team", true);
        rows = expanded(groups);
        assertTrue(rows.toString(), rows.indexOf("我的群") >= 0 && rows.indexOf("Project team") > rows.indexOf("我的群"));
    }
}
